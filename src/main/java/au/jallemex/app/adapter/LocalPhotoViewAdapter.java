/*
 * Shows photos from the device in an AbsListView, decoding each file into a 64dp square, cropped
 * ImageView. The item is the path string and the id is the position.
 */
package au.jallemex.app.adapter;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import au.jallemex.app.Utils.Utils;

import java.util.ArrayList;

/**
 * The photos picked on the device for a message, shown from their files; an item is its path, or
 * the file Uri the camera returns.
 */
public class LocalPhotoViewAdapter extends BaseAdapter {
    private final ArrayList<String> imagePaths;

    public LocalPhotoViewAdapter(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is already an ImageView.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        int size = Utils.dp2pxInt(64);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String path = imagePaths.get(position);
        imageView.setImageBitmap(BitmapFactory.decodeFile(path.startsWith("file://") ? Uri.parse(path).getPath() : path));
        return imageView;
    }
}
