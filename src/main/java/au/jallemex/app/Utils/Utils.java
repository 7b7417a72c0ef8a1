package au.jallemex.app.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Helpers shared by the screens.
 */
public class Utils {

    public enum MessageType {
        success, error, fully_Paid
    }

    public enum DiscussionType {
        booking, complaint
    }

    // Amounts and distances as the screens show them.
    public static DecimalFormat precision = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    // The figure a payment is made for: no grouping, so it parses back.
    public static DecimalFormat precision5 = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    public static SimpleDateFormat sdfDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    public static SimpleDateFormat sdfDateToSend = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    // Dates as the screens show them; the company's format once the sync has it.
    public static SimpleDateFormat sdfDateView = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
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

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Times in the company's time format, as the sync stored it.
     */
    public static SimpleDateFormat getTimeFormat() {
        String timeFormat = MainApplication.getContext().getSharedPreferences("DATE_SETTINGS", Context.MODE_PRIVATE)
                .getString("time_format", "hh:mm a");
        return new SimpleDateFormat(timeFormat, Locale.ENGLISH);
    }

    /**
     * Shows the am/pm marker of each time smaller than the digits.
     */
    public static void setSpan(TextView... times) {
        for (TextView time : times) {
            String text = time.getText().toString();
            int space = text.lastIndexOf(' ');
            if (space < 0)
                continue;
            SpannableString span = new SpannableString(text);
            span.setSpan(new RelativeSizeSpan(0.7f), space, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            time.setText(span);
        }
    }

    /**
     * The signed-in user's currency symbol, or its acronym when there is no symbol.
     */
    public static String setCurrency() {
        if (MainApplication.getLoginUser() == null)
            return "";
        String symbol = MainApplication.getLoginUser().getCurrency_symbol();
        return symbol != null && !symbol.trim().isEmpty() ? symbol : MainApplication.getLoginUser().getCurrency_acronym();
    }

    public static String capitalizeEachWord(String text) {
        if (text == null)
            return "";
        StringBuilder result = new StringBuilder();
        for (String word : text.split(" ")) {
            if (result.length() > 0)
                result.append(' ');
            if (!word.isEmpty())
                result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return result.toString();
    }

    /**
     * "Visit n" with the number in bold, as HTML.
     */
    public static String getCountVisit(int countVisit) {
        return MainApplication.getContext().getString(R.string.visit) + " <b>" + countVisit + "</b>";
    }

    /**
     * Whether the street address of a booking is shown: not while the booking still waits for
     * the contractor to accept it, when only the suburb and postcode are.
     */
    public static boolean addressRules(Booking booking) {
        return booking.getStatus() == null || !booking.getStatus().equalsIgnoreCase(MainApplication.getContext().getString(R.string.status_pending));
    }

    public static String getDistanceUnit() {
        return " " + MainApplication.getContext().getString(R.string.km);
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

    public static void setHardwareAcceleratedON(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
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

    /**
     * The card's brand from its number ("visa", "mastercard", "amex", "discover", "jcb",
     * "diners"), or "" when the number is no card's: a brand's prefix and length, and the Luhn
     * check digit. Spaces are ignored.
     */
    public static String cardNumberValidation(String cardNumber) {
        String number = cardNumber == null ? "" : cardNumber.replace(" ", "");
        if (!number.matches("[0-9]{12,19}"))
            return "";
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9)
                    digit -= 9;
            }
            sum += digit;
        }
        if (sum % 10 != 0)
            return "";
        if (number.matches("4([0-9]{12}|[0-9]{15}|[0-9]{18})"))
            return "visa";
        if (number.matches("(5[1-5][0-9]{14}|2[2-7][0-9]{14})"))
            return "mastercard";
        if (number.matches("3[47][0-9]{13}"))
            return "amex";
        if (number.matches("6(011|5[0-9]{2})[0-9]{12}"))
            return "discover";
        if (number.matches("35[0-9]{14}"))
            return "jcb";
        if (number.matches("3(0[0-5]|[68][0-9])[0-9]{11}"))
            return "diners";
        return "";
    }

    /**
     * As cardNumberValidation(String), marking the field with an error once a whole number is
     * typed that is no card's.
     */
    public static String cardNumberValidation(String cardNumber, EditText field) {
        String type = cardNumberValidation(cardNumber);
        if (type.isEmpty() && cardNumber != null && cardNumber.replace(" ", "").length() >= 13)
            field.setError(field.getContext().getString(R.string.card_number_not_valid));
        else
            field.setError(null);
        return type;
    }
}
