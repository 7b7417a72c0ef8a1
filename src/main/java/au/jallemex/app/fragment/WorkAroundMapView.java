package au.jallemex.app.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;

/**
 * A MapView that keeps the touches it gets, so a scrolling parent does not take a drag on the map
 * as a scroll.
 */
public class WorkAroundMapView extends MapView {
    // Told of every touch on the map before the map handles it.
    private OnTouchListener onMovedListener;

    public WorkAroundMapView(Context context) {
        super(context);
    }

    public WorkAroundMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        if (onMovedListener != null)
            onMovedListener.onTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    public void setOnMovedListener(OnTouchListener onMovedListener) {
        this.onMovedListener = onMovedListener;
    }
}
