package au.jallemex.app.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import au.jallemex.app.app.MainApplication;

/**
 * The contractor side's preferences.
 */
public class SharedPreferenceConstant {
    private static final String SHARED_PREFERENCE_APP = "app_settings";
    private static final String KEY_FCM_REGISTRATION_ID = "fcm_registration_id";
    // Which lookup tables are in step with the server; GetDataByCount reads the same file.
    private static final String SHARED_PREFERENCE_WEB_SERVICE = "SYNCED";

    private static SharedPreferences prefs(String name) {
        return MainApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getSharedPreferenceFCMRegistrationID() {
        return prefs(SHARED_PREFERENCE_APP).getString(KEY_FCM_REGISTRATION_ID, "");
    }

    /**
     * Whether the named start-up call last succeeded.
     */
    public static void setSharedPreferenceWebService(String webService, boolean isDone) {
        prefs(SHARED_PREFERENCE_WEB_SERVICE).edit().putBoolean(webService, isDone).apply();
    }

    /**
     * The visit whose leave-now alert LockScreenService shows; it reads them back from the
     * same file.
     */
    public static void setSharedPreferenceLockScreenArriveNow(Context context, int bookingId, int visitId, int isBase, long alarmTime) {
        context.getSharedPreferences("lock_screen_arrive_now", Context.MODE_PRIVATE).edit()
                .putInt("booking_id", bookingId)
                .putInt("visit_id", visitId)
                .putInt("is_base", isBase)
                .putLong("alarm_time", alarmTime)
                .apply();
    }

    /**
     * The booking whose details were opened last.
     */
    public static void setLastBookingDetailsActivityNewBookingID(Context context, int bookingId) {
        context.getSharedPreferences(SHARED_PREFERENCE_APP, Context.MODE_PRIVATE).edit()
                .putInt("last_booking_details_booking_id", bookingId).apply();
    }

    public static void clearSPLastBookingDetailsActivityNewBookingID(Context context) {
        context.getSharedPreferences(SHARED_PREFERENCE_APP, Context.MODE_PRIVATE).edit()
                .remove("last_booking_details_booking_id").apply();
    }
}
