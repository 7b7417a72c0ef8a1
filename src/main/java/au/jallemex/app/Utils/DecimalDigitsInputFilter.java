package au.jallemex.app.Utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps an amount field to digits with one decimal point and at most the given number of digits
 * after it: an edit that would break this is dropped.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final int digitsAfterZero;

    public DecimalDigitsInputFilter(int digitsAfterZero) {
        this.digitsAfterZero = digitsAfterZero;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (result.matches("[0-9]*(\\.[0-9]{0," + digitsAfterZero + "})?"))
            return null;
        return "";
    }
}
