package au.jallemex.app.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import au.jallemex.app.Utils.NetworkUtil;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.User;
import au.jallemex.app.service.NetworkChangeReceiver;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.twilio.voice.Call;
import com.twilio.voice.CallInvite;

import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.OkHttpClient;
import android.content.SharedPreferences;
import java.util.TimeZone;

/**
 * The application: holds what every screen reads statically (the last resumed activity, the
 * application context, the shared Gson and OkHttp client, the connection state).
 */
public class MainApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public static AppCompatActivity sLastActivity;
    public static Context sContext;
    public static boolean isConnected = true;
    // Whether the app was connected before the latest connectivity change.
    public static boolean networkAvailable = true;
    public static Gson gson = new Gson();
    public static OkHttpClient client = new OkHttpClient();
    private static User loginUser;
    // The Twilio call and incoming invite in progress, kept while the call screen is recreated.
    public static Call mTwilioConnection;
    public static CallInvite mActiveCallInvite;
    // The Twilio access token of whoever is signed in; null until the server gave one.
    public static String twilioAccessToken;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        registerActivityLifecycleCallbacks(this);
        isConnected = NetworkUtil.isConnected(this);
        loginUser = User.getUserDataBase();
        // Picasso.get() takes this instance; a library provider may not run on every host.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // Set at an earlier start of the application in this process.
        }
        // The connection state is kept here first, then NetworkChangeReceiver reacts to it.
        final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                networkAvailable = isConnected;
                isConnected = NetworkUtil.isConnected(context);
                networkChangeReceiver.onReceive(context, intent);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The signed-in user: read from the local store when the app starts, replaced at sign-in.
     * Changes to it are stored with User.UpdateStatus / UpdateProfile.
     */
    public static User getLoginUser() {
        return loginUser;
    }

    public static void setLoginUser(User user) {
        loginUser = user;
    }

    /**
     * The status, its colour and the statuses a booking may move to from it.
     */
    public static AllowedBookingStatus getAllowedBookingStatusByName(String status) {
        return AllowedBookingStatus.getByName(status);
    }

    /**
     * Applies the company's date format, as stored by the sync, to the dates the screens show.
     */
    public static void setDateFormat() {
        String dateFormat = sContext.getSharedPreferences("DATE_SETTINGS", MODE_PRIVATE).getString("date_format", null);
        if (dateFormat != null)
            Utils.sdfDateView = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
    }

    /**
     * The company's maps key, stored with its settings.
     */
    public static String getGoogleMapsAPIKey() {
        return sContext.getSharedPreferences(CustomerSharedPreferenceConstant.SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE)
                .getString(CustomerSharedPreferenceConstant.KEY_CUSTOMER_SETTING_GOOGLE_MAP_API_KEY, "");
    }

    /**
     * Fetches a Twilio access token in the background; the token request also tells the server
     * that this device receives calls.
     */
    public static void retrieveTwilioAccessTokenAndRegisterForReceivingCalls() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                retrieveTwilioAccessToken();
            }
        }).start();
    }

    /**
     * Blocking: the token for the signed-in customer (after a customer sign-in) or else for the
     * signed-in contractor or office user.
     */
    public static String retrieveTwilioAccessToken() {
        if (CustomerUtils.accessToken != null && !CustomerUtils.accessToken.equals("")) {
            int customerId = sContext.getSharedPreferences(CustomerSharedPreferenceConstant.SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE)
                    .getInt(CustomerSharedPreferenceConstant.KEY_CUSTOMER_SETTING_CUSTOMER_ID, 0);
            twilioAccessToken = RequestWrapper.getTwilioAccessToken(CustomerUtils.accessToken, customerId, "customer");
        } else if (loginUser != null) {
            twilioAccessToken = RequestWrapper.getTwilioAccessToken(loginUser.getAccess_token(), 0, "user");
        }
        return twilioAccessToken;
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

    /**
     * Dates and times are shown in the signed-in user's time zone.
     */
    public static void setDefaultTimeZoneFromUser(String timeZone) {
        TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
    }

    /**
     * Dates and times are shown in the time zone stored with the customer's settings, when one is
     * stored.
     */
    public static void setDefaultTimeZone() {
        String timeZone = sContext.getSharedPreferences(CustomerSharedPreferenceConstant.SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE)
                .getString(CustomerSharedPreferenceConstant.KEY_CUSTOMER_SETTING_TIME_ZONE, "");
        if (!timeZone.equalsIgnoreCase(""))
            TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
    }
}
