package au.jallemex.customer.customeviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The booking wizard's pager. Pages change only through Next and Prev (setCurrentItem): a swipe
 * does not move it, so a page can't be left without its checks.
 */
public class UltraViewPager extends ViewPager {

    public enum ScrollMode {
        HORIZONTAL, VERTICAL
    }

    private ScrollMode scrollMode = ScrollMode.HORIZONTAL;

    public UltraViewPager(Context context) {
        super(context);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollMode(ScrollMode scrollMode) {
        this.scrollMode = scrollMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
