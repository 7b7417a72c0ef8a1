package au.jallemex.app.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import au.jallemex.app.R;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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
    // Dates as the screens show them; the company's format once the sync has it.
    public static SimpleDateFormat sdfDateView = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    public static SimpleDateFormat sdfDateCalenderFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    // Dates on the profile screens, for example "05 Mar 2027".
    public static SimpleDateFormat sdfDateProfile = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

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

    public static String getAppVersionName() {
        try {
            PackageInfo info = MainApplication.getContext().getPackageManager().getPackageInfo(getAppName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The contractor's profile from the server, or null.
     */
    public static ProfileResponse getProfileResponse() {
        return RequestWrapper.getProfileData();
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * A mobile number as the screens show it: ten digits are grouped 4-3-3, for example
     * "0412345678" gives "0412 345 678"; anything else is shown as it is.
     */
    public static String fixViewMobilePhoneNumberString(String mobile) {
        String digits = mobile.replace(" ", "");
        if (digits.length() == 10 && digits.matches("[0-9]+"))
            return digits.substring(0, 4) + " " + digits.substring(4, 7) + " " + digits.substring(7);
        return mobile;
    }

    /**
     * A day with its ordinal, month and year, for example "1st March 2027" or "22nd June 2026".
     */
    public static String formatOrdinalIndicator(Calendar cal) {
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String suffix;
        if (day >= 11 && day <= 13)
            suffix = "th";
        else if (day % 10 == 1)
            suffix = "st";
        else if (day % 10 == 2)
            suffix = "nd";
        else if (day % 10 == 3)
            suffix = "rd";
        else
            suffix = "th";
        return day + suffix + " " + new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(cal.getTime());
    }

    /**
     * The folder that holds photos taken in the app until they are uploaded.
     */
    public static File getImagesFolder() {
        File folder = new File(MainApplication.getContext().getCacheDir(), "images");
        folder.mkdirs();
        return folder;
    }

    /**
     * Deletes the photos taken in the app, once they are uploaded.
     */
    public static void deleteImages() {
        File[] files = getImagesFolder().listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
    }

    public static void showMaximumPhotoDialog(Activity activity, int maximum) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.maximum_photos, maximum))
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
