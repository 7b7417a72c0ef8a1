package au.jallemex.app.adapter.profileAdapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.MainApplication;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The photos of a licence, policy, vehicle or piece of equipment: the saved ones first (their
 * attachments at the same positions), then the ones taken on the screen. Removing a saved photo
 * deletes it on the server first.
 */
public abstract class PhotoGridViewAdapter extends BaseAdapter {
    protected final Activity activity;
    private final ArrayList<String> imagesPath;

    PhotoGridViewAdapter(Activity activity, ArrayList<String> imagesPath) {
        this.activity = activity;
        this.imagesPath = imagesPath;
    }

    /**
     * The saved photos' count, and the attachment id of one of them.
     */
    abstract int getAttachmentsCount();

    abstract int getAttachmentId(int position);

    /**
     * Drops a photo taken on the screen.
     */
    abstract void removeNew(int position);

    /**
     * Drops a saved photo once the server has deleted it.
     */
    abstract void removeSaved(int position, int attachmentId);

    @Override
    public int getCount() {
        return imagesPath.size();
    }

    @Override
    public Object getItem(int position) {
        return imagesPath.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(activity, R.layout.item_profile_photo, null);
        final ImageView ivPhoto = view.findViewById(R.id.iv_photo);
        TextView tvRemove = view.findViewById(R.id.tv_remove_photo);
        final String path = imagesPath.get(position);
        ivPhoto.setTag(path);
        if (path.startsWith("http")) {
            ivPhoto.setImageDrawable(null);
            loadImage(ivPhoto, path);
        } else {
            // A photo taken here: a path, or a file Uri once it is compressed for upload.
            ivPhoto.setImageBitmap(BitmapFactory.decodeFile(path.startsWith("file:") ? Uri.parse(path).getPath() : path));
        }
        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < getAttachmentsCount()) {
                    deleteSaved(position, getAttachmentId(position));
                } else {
                    removeNew(position);
                }
            }
        });
        return view;
    }

    private void deleteSaved(final int position, final int attachmentId) {
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MsgProfileResponse response = RequestWrapper.getDeleteImageFromProfile(attachmentId);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.getAuthrezed() != null && response.getAuthrezed()
                                && response.getType() == au.jallemex.app.Utils.Utils.MessageType.success) {
                            removeSaved(position, attachmentId);
                        } else if (response != null && response.getMsg() != null) {
                            MsgWrapper.showSnackBar(activity.findViewById(android.R.id.content), response.getMsg());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A saved photo is read from the server on a worker thread.
     */
    private void loadImage(final ImageView ivPhoto, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = MainApplication.client.newCall(new Request.Builder().url(url).build()).execute();
                    final Bitmap bitmap = response.body() != null ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                    response.close();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(ivPhoto.getTag()))
                                ivPhoto.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
