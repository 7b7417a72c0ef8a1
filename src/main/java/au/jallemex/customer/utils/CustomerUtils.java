package au.jallemex.customer.utils;

import au.jallemex.app.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import android.content.res.Resources;
import android.text.Spanned;
import android.view.View;
import androidx.core.text.HtmlCompat;
import au.jallemex.app.entities.NewBooking;
import au.jallemex.app.entities.NewBookingServices;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

/**
 * State and helpers of the customer side.
 */
public class CustomerUtils {
    // The signed-in customer's token, sent with every customer call.
    public static String accessToken = "";

    public static SimpleDateFormat sdfDateToSend = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static SimpleDateFormat sdfDateTimeToSend = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public static String fixRequestObjects(String text) {
        return Utils.fixRequestObjects(text);
    }

    // The booking being made and its chosen services.
    public static NewBooking newBooking = new NewBooking();
    public static ArrayList<NewBookingServices> newBookingServicesList = new ArrayList<>();
    // Prices are shown with two decimals.
    public static DecimalFormat precision = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    // Hours with two decimals, whose decimal part the duration labels read as hundredths of an hour.
    public static DecimalFormat precision5 = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    public static SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static SimpleDateFormat sdfTime24Hours = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static SimpleDateFormat sdfTime12Hr = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static void hideMyKeyboard(View view) {
        Utils.hideMyKeyboard(view);
    }

    /**
     * Turns a view back on after a tap disabled it, once the tap has been handled, so a quick
     * second tap is ignored.
     */
    public static void enableClick(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        });
    }

    public static Double round2(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 5 gives "05"; two digits and more stay as they are.
     */
    public static String twoDigitString(int number) {
        return String.format(Locale.ENGLISH, "%02d", number);
    }

    public static int dp2pxInt(float dp) {
        return Utils.dp2pxInt(dp);
    }

    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}
