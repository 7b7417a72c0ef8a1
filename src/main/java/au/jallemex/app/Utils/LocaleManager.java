package au.jallemex.app.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import au.jallemex.app.app.Constants;

/**
 * The language the user picked, kept in the app's preferences.
 */
public class LocaleManager {
    private static final String LANGUAGE_KEY = "language_key";

    public static String getLanguagePref(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("locale", Context.MODE_PRIVATE);
        return prefs.getString(LANGUAGE_KEY, Constants.DEFAULT_LANGUAGE);
    }
}
