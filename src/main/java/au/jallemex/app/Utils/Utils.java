package au.jallemex.app.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helpers shared by the screens.
 */
public class Utils {

    public enum MessageType {
        success, error
    }

    public static int dp2pxInt(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void hideMyKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Keeps the content clear of a display cut-out: the decor view takes the cut-out's insets as
     * padding.
     */
    public static void handleTheNotch(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        if (decor.getRootWindowInsets() != null && decor.getRootWindowInsets().getDisplayCutout() != null) {
            android.view.DisplayCutout cutout = decor.getRootWindowInsets().getDisplayCutout();
            decor.setPadding(0, cutout.getSafeInsetTop(), 0, cutout.getSafeInsetBottom());
        }
    }
}
