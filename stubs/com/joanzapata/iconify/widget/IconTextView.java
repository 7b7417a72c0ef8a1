package com.joanzapata.iconify.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for android-iconify's IconTextView (2.2.2 is pre-AndroidX: every setText goes through
 * android.support's ViewCompat, which can't join this build). A plain text view; the app's
 * layouts give it plain text.
 */
public class IconTextView extends AppCompatTextView {

    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
