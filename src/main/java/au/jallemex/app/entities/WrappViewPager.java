package au.jallemex.app.entities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * A view pager as tall as its current page, and the page adapter it works with (it can tell the
 * page object shown at a position).
 */
public class WrappViewPager {

    /**
     * A view pager as tall as its tallest page.
     */
    public static class WrapContentViewPager extends ViewPager {

        public WrapContentViewPager(Context context) {
            super(context);
        }

        public WrapContentViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            if (height > 0)
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * A pager adapter that keeps the page object of each position.
     */
    public abstract static class ObjectAtPositionPagerAdapter extends PagerAdapter {
        private final Map<Integer, Object> objects = new HashMap<>();

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = instantiateItemObject(container, position);
            objects.put(position, item);
            return item;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            objects.remove(position);
            destroyItemObject(container, position, object);
        }

        public abstract Object instantiateItemObject(ViewGroup container, int position);

        public abstract void destroyItemObject(ViewGroup container, int position, Object object);
    }
}
