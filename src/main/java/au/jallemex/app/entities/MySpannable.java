package au.jallemex.app.entities;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable link in a text, drawn in the given colour without underline; the caller says what
 * a click does.
 */
public abstract class MySpannable extends ClickableSpan {
    private final int color;

    public MySpannable(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
