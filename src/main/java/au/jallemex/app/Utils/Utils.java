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
import android.app.AlertDialog;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import java.io.File;
import java.util.Calendar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import au.jallemex.app.entities.NewBooking;
import java.util.List;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.widget.EditText;
import java.math.RoundingMode;
import java.security.MessageDigest;
import au.jallemex.app.db.table.BookingStatus;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import android.graphics.Color;
import androidx.core.content.ContextCompat;
import org.json.JSONArray;
import org.json.JSONObject;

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
    public static SimpleDateFormat sdfDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    public static SimpleDateFormat sdfDateToSend = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    // Dates as the screens show them; the company's format once the sync has it.
    public static SimpleDateFormat sdfDateView = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    public static SimpleDateFormat sdfDateCalenderFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public static SimpleDateFormat sdfDateTimeToSend = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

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
     * The caller as a call shows it: a Twilio client caller comes as "client:user_42", shown as
     * "user_42"; a phone number is shown as it came.
     */
    public static String handlingIncomingCallName(String from) {
        if (from != null && from.startsWith("client:"))
            return from.substring("client:".length());
        return from;
    }

    /**
     * A phone number as the screens show it: a ten-digit local number in groups, 0400 111 222;
     * any other number as it came, with hyphens shown as spaces.
     */
    public static String fixViewMobilePhoneNumberString(String number) {
        String digits = number.replaceAll("[\\s-]", "");
        if (digits.matches("0\\d{9}"))
            return digits.substring(0, 4) + " " + digits.substring(4, 7) + " " + digits.substring(7);
        return number.replace("-", " ");
    }
    // Dates on the profile screens, for example "05 Mar 2027".
    public static SimpleDateFormat sdfDateProfile = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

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

    // Times sent to the server and shown on the job screens.
    public static SimpleDateFormat sdfTime12Hours = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    public static SimpleDateFormat sdfTime24hours = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    /**
     * Whether a service of the app is running now.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        android.app.ActivityManager manager = (android.app.ActivityManager) MainApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (android.app.ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    // Amounts as the payment screens prefill and compare them: two decimals, rounded half up.
    public static DecimalFormat precision5 = precision5();
    // Dates and times as the server takes them.
    public static SimpleDateFormat sdfDateTime24hours = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    private static DecimalFormat precision5() {
        DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    public static double roundTwoDecimals(double value) {
        return Math.round(value * 100d) / 100d;
    }

    /**
     * A button's rounded background in one colour.
     */
    public static Drawable setBackgroundColor(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dpToPx(4));
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Outlines the view in the colour, keeping its background's alpha.
     */
    public static void setBorderColor(TextView view, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dpToPx(4));
        drawable.setStroke(dp2pxInt(1), color);
        if (view.getBackground() != null)
            drawable.setAlpha(view.getBackground().getAlpha());
        view.setBackground(drawable);
    }

    /**
     * Marks a card number that fails the Luhn check once it is long enough to be a card number.
     */
    public static void cardNumberValidation(String number, EditText editText) {
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.length() < 13) {
            editText.setError(null);
            return;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2;
                if (digit > 9)
                    digit = digit - 9;
            }
            sum = sum + digit;
        }
        editText.setError(sum % 10 == 0 ? null : MainApplication.getContext().getString(R.string.card_number_is_invalid));
    }

    /**
     * The SHA-1 fingerprint of the certificate the app is signed with, as AA:BB:...; empty when
     * it can't be read.
     */
    public static String getCertificateSHA1Fingerprint(Context context) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0)
                return "";
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder fingerprint = new StringBuilder();
            for (byte b : digest) {
                if (fingerprint.length() > 0)
                    fingerprint.append(':');
                fingerprint.append(String.format(Locale.ENGLISH, "%02X", b));
            }
            return fingerprint.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // Times sent to the server; the "Local" ones are set to a virtual booking's time zone first.
    public static SimpleDateFormat sdfTimeSecToSend = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    public static SimpleDateFormat sdfDateTimeToSendLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public static SimpleDateFormat sdfDateToSendLocal = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static SimpleDateFormat sdfTimeSecToSendLocal = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    /**
     * The date format shown to the user; with time when asked.
     */
    public static SimpleDateFormat getDateFormat(boolean withTime) {
        return withTime ? new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH) : sdfDateView;
    }

    /**
     * The colour of the booking's status (its BookingStatus row), or the app's colour.
     */
    public static int getBookingColor(Booking booking) {
        if (booking != null && booking.getStatus() != null) {
            BookingStatus status = BookingStatus.getBookingStatusByName(booking.getStatus());
            if (status != null && status.getColor() != null) {
                try {
                    return Color.parseColor(status.getColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary);
    }

    /**
     * A darker shade of the colour, for the status bar above a bar of that colour.
     */
    public static int changeStatusBarColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    /**
     * The answers as the server takes them: one object per question with its id, type and answer.
     */
    public static JSONArray getAnswersToSave(List<UpdateBookingAnswer> answers) {
        JSONArray array = new JSONArray();
        try {
            for (UpdateBookingAnswer answer : answers) {
                JSONObject object = new JSONObject();
                object.put("question_id", answer.getQuestion_id());
                object.put("question_type", answer.getQuestion_type());
                object.put("answer", answer.getAnswers());
                array.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    public static int ParseInteger(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String capitalize(String text) {
        if (text == null || text.isEmpty())
            return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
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

    // The booking wizard's state as the contractor's pages name it (see CustomerUtils).
    public static Booking booking = new Booking();
    public static java.util.ArrayList<au.jallemex.app.entities.NewBookingServices> newBookingServicesList = new java.util.ArrayList<>();
    public static SimpleDateFormat sdfTime12Hr = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    public static SimpleDateFormat sdfTime24Hours = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    public static int pxToDp(int px) {
        return Math.round(px / android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Sets the view's rounded background in one colour.
     */
    public static void setBackgroundColor(View view, int color) {
        view.setBackground(setBackgroundColor(color));
    }

    /**
     * A booking may be edited unless it is completed or cancelled.
     */
    public static boolean editRulesNew(Booking booking) {
        if (booking == null || booking.getStatus() == null)
            return false;
        return !booking.getStatus().equalsIgnoreCase(MainApplication.getContext().getString(R.string.booking_details_status_completed))
                && !booking.getStatus().equalsIgnoreCase(MainApplication.getContext().getString(R.string.booking_details_status_cancelled));
    }

    /**
     * Services may be added or the address changed when the contractor offers any service: the
     * contractor's stored services carry no city, so the booking's city is not checked here.
     */
    public static boolean isAllowServices(Booking booking) {
        return booking != null && au.jallemex.app.db.table.ContractorServices.getContractorServicesCount(MainApplication.getLoginUser()) > 0;
    }

    /**
     * When the booking was last read from the server, as the local store knows it.
     */
    public static String getBookingLastUpdateTime(int bookingId) {
        Booking booking = Booking.getByID(bookingId);
        if (booking == null || booking.getLast_update() == null)
            return "";
        return getDateFormat(false).format(booking.getLast_update()) + " " + getTimeFormat().format(booking.getLast_update());
    }

    /**
     * Starts the booking download again, as after a sign-in.
     */
    public static void getSyncData() {
        try {
            MainApplication.getContext().startService(new android.content.Intent(MainApplication.getContext(), au.jallemex.app.service.GetDataByCount.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A text view that is as wide as its text, on one line.
     */
    public static void WrappedContentStyle(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(android.text.TextUtils.TruncateAt.END);
    }

    /**
     * Shows the booking's first address in the text view, and hides the row when there is none or
     * the address rules hide it. The address always names its unit when it has one.
     */
    public static void setAddress(Booking booking, android.view.ViewGroup row, TextView textView, boolean withUnit) {
        String address = "";
        if (booking != null && booking.getAddresses() != null && !booking.getAddresses().isEmpty())
            address = booking.getAddresses().get(0).getBooking_address();
        textView.setText(address);
        row.setVisibility(address.isEmpty() || !addressRules(booking) ? View.GONE : View.VISIBLE);
    }

    /**
     * The number at the start of a quantity text ("3 bedrooms" gives 3), or 0.
     */
    public static double tokenizeNumber(String text) {
        if (text == null)
            return 0;
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("-?\\d+(\\.\\d+)?").matcher(text);
        return matcher.find() ? Double.parseDouble(matcher.group()) : 0;
    }

    /**
     * The unit after the number of a quantity text ("3 bedrooms" gives "bedrooms").
     */
    public static String getUnitFromPriceQuantity(String text) {
        if (text == null)
            return "";
        return text.replaceFirst("^\\s*-?\\d+(\\.\\d+)?\\s*", "");
    }
}
