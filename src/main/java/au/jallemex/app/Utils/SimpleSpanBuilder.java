/*
 * Each part's spans cover only that part's range.
 */
package au.jallemex.app.Utils;

import android.text.SpannableStringBuilder;

/**
 * Builds a text from parts, each with its own spans.
 */
public class SimpleSpanBuilder {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public SimpleSpanBuilder append(String text, Object... spans) {
        int start = builder.length();
        builder.append(text);
        // EXCLUSIVE_EXCLUSIVE keeps a span from growing over later parts. For example, "Hi " then
        // "Bob" in bold makes only 3 to 6 bold.
        for (Object span : spans)
            builder.setSpan(span, start, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder build() {
        return builder;
    }
}
