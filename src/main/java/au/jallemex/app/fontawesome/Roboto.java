/*
 * A text view that only passes the three standard constructors through to AppCompatTextView, so it
 * can be named in layouts and inflated from XML with or without a default style attribute.
 */
package au.jallemex.app.fontawesome;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the app's Roboto text style.
 */
public class Roboto extends AppCompatTextView {
    public Roboto(Context context) {
        super(context);
    }

    public Roboto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Roboto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
