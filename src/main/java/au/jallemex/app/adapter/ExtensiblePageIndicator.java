/*
 * Draws one circle per ViewPager page in a horizontally centred row, filling the current page's
 * circle with the active paint. Nothing is drawn until initViewPager is called with a pager that
 * has an adapter. That call registers this view as a page change listener, so each page selection
 * triggers a redraw.
 */
package au.jallemex.app.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager: the current page's dot in the active colour, the others in the
 * inactive colour.
 */
public class ExtensiblePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Radius and gap are in pixels; their setters invalidate so that the next draw uses the new
     * values.
     */
    private float circleRadius = 10;
    private float circlePadding = 20;

    public ExtensiblePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    /**
     * Colour setters do not invalidate, so a new colour shows at the next redraw.
     */
    public void setActiveColor(int color) {
        activePaint.setColor(color);
    }

    public void setInactiveColor(int color) {
        inactivePaint.setColor(color);
    }

    public Paint getActivePaint() {
        return activePaint;
    }

    public Paint getInactivePaint() {
        return inactivePaint;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
        invalidate();
    }

    public void setCirclePadding(float circlePadding) {
        this.circlePadding = circlePadding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null)
            return;
        int count = viewPager.getAdapter().getCount();
        float step = circleRadius * 2 + circlePadding;
        // Centres the row, whose width is count circles plus count - 1 gaps. For a width of 300,
        // radius 10, padding 20 and count 3: step is 40 and x = (300 - 120 + 20) / 2 + 10 = 110,
        // so the centres fall at 110, 150 and 190.
        float x = (getWidth() - step * count + circlePadding) / 2 + circleRadius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * step, getHeight() / 2f, circleRadius,
                    i == viewPager.getCurrentItem() ? activePaint : inactivePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
