package au.jallemex.customer.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.Booking;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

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

    // The booking the customer is looking at; a payment screen puts the server's fresh copy here.
    public static Booking booking;

    // Amounts as the screens show them; precision5 gives the figure a payment is made for.
    public static DecimalFormat precision = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    public static DecimalFormat precision5 = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    public static SimpleDateFormat sdfDateView = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

    public static Spanned fromHtml(String html) {
        return Utils.fromHtml(html);
    }

    public static void hideMyKeyboard(View view) {
        Utils.hideMyKeyboard(view);
    }

    /**
     * A rounded button background of the given colour.
     */
    public static Drawable setBackgroundColor(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(Utils.dpToPx(4));
        return drawable;
    }

    public static String cardNumberValidation(String cardNumber) {
        return Utils.cardNumberValidation(cardNumber);
    }

    public static String cardNumberValidation(String cardNumber, EditText field) {
        return Utils.cardNumberValidation(cardNumber, field);
    }

    /**
     * A card's two-digit expiry year as a full year: "27" gives "2027".
     */
    public static String getFullYear(String year) {
        return year.length() == 2 ? "20" + year : year;
    }
}
