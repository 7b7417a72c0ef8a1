package au.jallemex.app.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.db.table.User;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.gson.Gson;

import java.util.TimeZone;

import okhttp3.OkHttpClient;

/**
 * The application: holds what every screen reads statically (the last resumed activity, the
 * application context, the shared Gson and OkHttp client, the connection state).
 */
public class MainApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public static AppCompatActivity sLastActivity;
    public static Context sContext;
    public static boolean isConnected = true;
    public static Gson gson = new Gson();
    public static OkHttpClient client = new OkHttpClient();

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        registerActivityLifecycleCallbacks(this);
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The signed-in user, read from the local store.
     */
    public static User getLoginUser() {
        return User.getUserDataBase();
    }

    public static void setLoginUser(User user) {
        user.save();
    }

    /**
     * The company's maps key, stored with its settings.
     */
    public static String getGoogleMapsAPIKey() {
        return sContext.getSharedPreferences(CustomerSharedPreferenceConstant.SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE)
                .getString(CustomerSharedPreferenceConstant.KEY_CUSTOMER_SETTING_GOOGLE_MAP_API_KEY, "");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof AppCompatActivity)
            sLastActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof AppCompatActivity)
            sLastActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    // The token for the company's calls, when the company uses Twilio.
    public static String twilioAccessToken;

    /**
     * Dates and times are shown in the signed-in user's time zone.
     */
    public static void setDefaultTimeZoneFromUser(String timeZone) {
        TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
    }

    /**
     * When the company takes calls through Twilio, fetches the customer's token for them.
     */
    public static void retrieveTwilioAccessTokenAndRegisterForReceivingCalls() {
        final SharedPreferences settings = sContext.getSharedPreferences(CustomerSharedPreferenceConstant.SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE);
        if (!settings.getBoolean(CustomerSharedPreferenceConstant.KEY_CUSTOMER_SETTING_USER_TWILIO_ACCOUNT, false))
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                twilioAccessToken = RequestWrapper.getTwilioAccessToken(CustomerUtils.accessToken,
                        settings.getInt(CustomerSharedPreferenceConstant.KEY_CUSTOMER_SETTING_CUSTOMER_ID, 0), "customer");
            }
        }).start();
    }
}
