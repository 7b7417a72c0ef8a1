package au.jallemex.app.fontawesome;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shows an icon glyph (a back arrow, a tick) as text.
 */
public class TextCustomeAwesome extends AppCompatTextView {
    public TextCustomeAwesome(Context context) {
        super(context);
    }

    public TextCustomeAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextCustomeAwesome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
