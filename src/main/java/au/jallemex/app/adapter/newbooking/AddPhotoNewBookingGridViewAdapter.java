/*
 * Adapts a list of ImagesNewBooking to a GridView of fixed-size ImageViews built in code, decoding
 * each picture from its local file. Results from the details screen go to the hosting fragment,
 * because the fragment, not its activity, starts the request.
 */
package au.jallemex.app.adapter.newbooking;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import au.jallemex.customer.activity.PhotoDetailsActivity;
import au.jallemex.customer.db.ImagesNewBooking;

import java.util.ArrayList;

/**
 * The photos picked on the booking wizard's photos page, shown as a grid of pictures. Tapping one
 * opens its details (PhotoDetailsActivity) for result 123.
 */
public class AddPhotoNewBookingGridViewAdapter extends BaseAdapter {
    private final Fragment fragment;
    private final ArrayList<ImagesNewBooking> images;

    public AddPhotoNewBookingGridViewAdapter(Fragment fragment, ArrayList<ImagesNewBooking> images) {
        this.fragment = fragment;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public ImagesNewBooking getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused; any other view, or none, means a new one on the
        // fragment's context, and requireContext throws if the fragment is detached.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(fragment.requireContext());
        // 200 by 200 is in pixels, the unit AbsListView.LayoutParams takes.
        imageView.setLayoutParams(new AbsListView.LayoutParams(200, 200));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final String path = images.get(position).getImage_Path();
        if (path != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path.startsWith("file://") ? Uri.parse(path).getPath() : path));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragment.requireContext(), PhotoDetailsActivity.class);
                // The same path is sent under both extra names.
                intent.putExtra("image_path", path);
                intent.putExtra("image_uri", path);
                fragment.startActivityForResult(intent, 123);
            }
        });
        return imageView;
    }
}
