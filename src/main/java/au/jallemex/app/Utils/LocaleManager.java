/*
 * Reads the saved language code from the "locale" preferences, falling back to the app default.
 * From it, setLocale builds a context whose resources resolve in that language; callers use the
 * returned context instead of the one they passed in.
 */
package au.jallemex.app.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import au.jallemex.app.app.Constants;

import java.util.Locale;

/**
 * The language the user picked, kept in the app's preferences.
 */
public class LocaleManager {
    private static final String LANGUAGE_KEY = "language_key";

    /**
     * The context in the user's language.
     */
    public static Context setLocale(Context context) {
        Locale locale = new Locale(getLanguagePref(context));
        // This also changes the JVM-wide default locale, so formatting that relies on the default
        // follows the chosen language too.
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public static String getLanguagePref(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("locale", Context.MODE_PRIVATE);
        return prefs.getString(LANGUAGE_KEY, Constants.DEFAULT_LANGUAGE);
    }
}
