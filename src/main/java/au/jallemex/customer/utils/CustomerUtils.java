package au.jallemex.customer.utils;

import au.jallemex.app.Utils.Utils;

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
}
