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

    public WorkAroundMapView(Context context) {
        super(context);
    }

    public WorkAroundMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
}
