/*
 * Changes a view's layout width step by step, from the width the view had when the animation was
 * built to the target, and re-lays out the view on every frame.
 */
package au.jallemex.customer.entities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's width from its current width to the given one (px).
 */
public class ResizeWidthAnimation extends Animation {
    private final View view;
    private final int width;
    private final int startWidth;

    public ResizeWidthAnimation(View view, int width) {
        this.view = view;
        this.width = width;
        // Read at construction. If the view has not been laid out yet this is 0, and the animation
        // grows from zero.
        this.startWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: start 100, target 300 and interpolatedTime 0.5 give 100 + (int)(200 × 0.5) =
        // 200 px; the cast truncates fractions.
        view.getLayoutParams().width = startWidth + (int) ((width - startWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
