package au.jallemex.app.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import au.jallemex.app.app.MainApplication;
import au.jallemex.app.entities.NewBooking;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens.
 */
public class Utils {

    public enum MessageType {
        success, error
    }

    public enum DiscussionType {
        booking, complaint
    }

    public static SimpleDateFormat sdfDateToSend = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static SimpleDateFormat sdfDateCalenderFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * The reply text as the parsers expect it: never null, trimmed, and starting at the JSON
     * (anything the server printed before the first brace or bracket is dropped).
     */
    public static String fixResponseObjects(String response) {
        if (response == null)
            return "";
        response = response.trim();
        int start = 0;
        while (start < response.length() && response.charAt(start) != '{' && response.charAt(start) != '[')
            start++;
        return start < response.length() ? response.substring(start) : response;
    }

    public static String fixResponseObjectsForJobRequestOnly(String response) {
        return fixResponseObjects(response);
    }

    /**
     * Free text typed by the user goes to the server URL-encoded, so quotes, ampersands and new
     * lines arrive as typed; decodeRequestObjects turns such text back.
     */
    public static String fixRequestObjects(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static String decodeRequestObjects(String text) {
        try {
            return text == null ? "" : URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static String getAppName() {
        return MainApplication.getContext().getPackageName();
    }

    public static int getAppVersion() {
        try {
            PackageInfo info = MainApplication.getContext().getPackageManager().getPackageInfo(getAppName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getUDID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceAndroidVersion() {
        return Build.VERSION.RELEASE;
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

    // The booking a contractor is making for a customer.
    public static NewBooking newBooking = new NewBooking();

    /**
     * A number typed or stored as text; text that is not a number counts as 0.
     */
    public static double ParseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void setHardwareAcceleratedON(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /**
     * The device geocoder's address at a point, or null when it finds none. It blocks, so
     * callers run it off the main thread where they can.
     */
    public static Address getAddress(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty())
                return addresses.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A round map marker in the given colour.
     */
    public static Bitmap getMarkerBitmapFromView(int color) {
        int size = dp2pxInt(24);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }

    /**
     * Where a view is on the screen, or null when it can't be placed.
     */
    public static Rect locateView(View view) {
        if (view == null)
            return null;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
