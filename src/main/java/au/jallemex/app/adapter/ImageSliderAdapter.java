/*
 * Pages a booking's images in a ViewPager, one cropped ImageView per image, created in
 * instantiateItem and removed in destroyItem. The returned ImageView is also the page key, which
 * isViewFromObject compares by identity.
 */
package au.jallemex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.db.table.Image;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The booking's photos, one thumbnail a page.
 */
public class ImageSliderAdapter extends PagerAdapter {
    private final Context context;
    private final List<Image> images;

    public ImageSliderAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String path = images.get(position).getThumbnailPath();
        // A missing thumbnail path leaves the page blank. A path starting with "http" is loaded as
        // it stands; any other is appended to RequestWrapper.IMG_ATTACHMENT.
        if (path != null && !path.isEmpty())
            Picasso.get().load(path.startsWith("http") ? path : RequestWrapper.IMG_ATTACHMENT + path).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removing the view that matches the key keeps the container from growing as pages leave
        // the pager's range.
        container.removeView((View) object);
    }
}
