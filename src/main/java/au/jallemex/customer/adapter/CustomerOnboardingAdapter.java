/*
 * instantiateItem inflates one page per position, filling it from the arrays and lists at that
 * index, and returns the page view itself as the key object. isViewFromObject matches that key by
 * identity, and destroyItem removes it. The page count comes from imageIds alone.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.rsvp.app.R;

import java.util.List;

/**
 * The onboarding pages: an image, a coloured card with an icon, an optional title and a
 * description per page.
 */
public class CustomerOnboardingAdapter extends PagerAdapter {
    private final Context mContext;
    /**
     * Indexed by page: cards and imageIcons must be at least as long as imageIds, or building a
     * page throws. mCards holds colour resource ids.
     */
    private final Integer[] mImageIds, mCards, mImageIcons;
    /**
     * mDescription needs an entry for every page; mTitles may be shorter.
     */
    private final List<String> mDescription, mTitles;

    public CustomerOnboardingAdapter(Context context, Integer[] imageIds, Integer[] cards, Integer[] imageIcons,
                                     List<String> description, List<String> titles) {
        this.mContext = context;
        this.mImageIds = imageIds;
        this.mCards = cards;
        this.mImageIcons = imageIcons;
        this.mDescription = description;
        this.mTitles = titles;
    }

    @Override
    public int getCount() {
        // With 4 image ids there are 4 pages, whatever the size of the other arrays.
        return mImageIds.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.customer_onboarding_item, container, false);
        ((ImageView) itemView.findViewById(R.id.iv_onboarding)).setImageResource(mImageIds[position]);
        ((CardView) itemView.findViewById(R.id.cv_onboarding)).setCardBackgroundColor(ContextCompat.getColor(mContext, mCards[position]));
        ((ImageView) itemView.findViewById(R.id.iv_icon)).setImageResource(mImageIcons[position]);
        TextView tvTitle = itemView.findViewById(R.id.tv_title);
        // Pages past the end of mTitles have no title, e.g. with 2 titles, page 2 (the third)
        // hides its title view.
        if (position < mTitles.size()) {
            tvTitle.setText(mTitles.get(position));
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        ((TextView) itemView.findViewById(R.id.tv_description)).setText(mDescription.get(position));
        container.addView(itemView);
        // The view is its own key, which isViewFromObject and destroyItem rely on.
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
