/*
 * Shows each booking discussion message as its own ViewPager page. getCount is the list size,
 * instantiateItem inflates a one-line platform row for a position and adds it to the container,
 * and destroyItem removes that same view. The page view is also the key object, so
 * isViewFromObject is an identity check.
 */
package au.jallemex.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;

import java.util.List;

/**
 * The booking's discussion messages, one a page.
 */
public class BookingDiscussionViewPagerAdapter extends PagerAdapter {
    private final ViewPager viewPager;
    private final Activity activity;
    private final List<BookingDiscussionResultObject> messages;

    public BookingDiscussionViewPagerAdapter(ViewPager viewPager, Activity activity, List<BookingDiscussionResultObject> messages) {
        this.viewPager = viewPager;
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with attachToRoot false so that the addView below attaches the page exactly
        // once.
        View page = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, container, false);
        // A null message gives an empty page instead of going through Utils.fromHtml.
        String message = messages.get(position).getUser_message();
        ((TextView) page.findViewById(android.R.id.text1)).setText(message == null ? "" : Utils.fromHtml(message));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }
}
