package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the support library's ViewCompat, which the pre-AndroidX android-iconify calls for
 * its animated icons; it hands on to the platform's View methods.
 */
public class ViewCompat {

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
