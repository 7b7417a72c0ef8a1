/*
 * Runs a background download of the user's data as a foreground service that shows a "downloading"
 * notification. It first fetches each kind of reference data whose flag in the "SYNCED"
 * preferences is still false. It then asks for bookings page by page, starting from the page
 * number passed in the "count" extra, until the server reports the last page or the service is
 * told to stop. The next page to fetch is kept under "count" in the "COUNT" preferences, so a
 * later start can resume there; "0" there means no download is pending. The IS_LAST_REQUEST and
 * IS_DESTROY flags are shared between the worker loop and onDestroy, and either one ends the loop.
 */
package au.jallemex.app.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import au.jallemex.app.R;
import au.jallemex.app.Utils.LocaleManager;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.activity.MainActivityNew;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.customer.activity.LoginActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class GetDataByCount extends IntentService {
    private static final String TAG = "GetDataByCount";
    /**
     * Page number for the next bookings request, as a decimal string. onHandleIntent overwrites it
     * from the intent extra before any request, so the initial "2" is used only if nothing
     * replaces it. It is static, so its value outlives a single service instance.
     */
    public static String count = "2";

    public GetDataByCount() {
        super("");
    }

    /**
     * Goes into the foreground only when a download is pending; otherwise it stops at once.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        String channelId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel();
        } else {
            channelId = "tile_cleaners_channel_id";
        }

        Intent notificationIntent;
        // Tapping the notification opens MainActivityNew for one package name and LoginActivity
        // for every other package.
        if (getPackageName().trim().equals("au.octopuspro.app")) {
            notificationIntent = new Intent(this, MainActivityNew.class);
        } else {
            notificationIntent = new Intent(this, LoginActivity.class);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Bitmap notificationLargeIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(notificationLargeIconBitmap)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getString(R.string.getDataByCount_downloading))
                .setContentIntent(pendingIntent).build();

        // A stored page of "0" means the last run finished. In that case the service stops before
        // any work, so the notification is never shown.
        SharedPreferences mPrefs = MainApplication.getContext().getSharedPreferences("COUNT", MODE_PRIVATE);
        String anObject = mPrefs.getString("count", "0");
        if (anObject.equals("0")) {
            stopForeground(true);
            stopSelf();
        } else {
            startForeground(1, notification);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    /**
     * The worker loop keeps requesting pages while both flags are false. getBookingsInBackground
     * clears IS_LAST_REQUEST only after reading a page that is not the last one; setting either
     * flag anywhere ends the loop after the current request.
     */
    boolean IS_LAST_REQUEST = false;
    boolean IS_DESTROY = false;

    /**
     * Creates the channel only if it does not exist yet, so an existing channel keeps whatever
     * settings it already has. The channel id is returned either way, so the builder always gets a
     * valid id.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createNotificationChannel() {
        String channelId = "tile_cleaners_downloading_notification_channel_id";
        String channelName = "Downloading Your Data";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        return channelId;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on IntentService's worker thread, so the lower priority applies only to this
        // download.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            // The caller passes the page to resume from. NetworkChangeReceiver takes it from the
            // same "COUNT" preference.
            count = intent.getStringExtra("count");
            SharedPreferences mPrefs = MainApplication.getContext().getSharedPreferences("COUNT", MODE_PRIVATE);
            String anObject = mPrefs.getString("count", "0");
            // A null value here later skips the booking loop entirely, though the reference data
            // is still synced.
            if (anObject.equals("0")) {
                anObject = null;
            }

            // Later calls that read MainApplication.sContext now get this service as their
            // context.
            MainApplication.sContext = this;
            SharedPreferences prefs = MainApplication.sContext.getSharedPreferences("SYNCED", MODE_PRIVATE);
            boolean contractor_services_SYNCED = prefs.getBoolean("contractor_services", false);
            boolean booking_status_SYNCED = prefs.getBoolean("booking-status", false);
            boolean update_booking_questions_SYNCED = prefs.getBoolean("update-booking-questions", false);
            boolean all_property_type_SYNCED = prefs.getBoolean("all-property-type", false);
            boolean payment_type_SYNCED = prefs.getBoolean("payment-type", false);
            boolean complaint_types_SYNCED = prefs.getBoolean("complaint-types", false);
            boolean all_reject_questions_SYNCED = prefs.getBoolean("all-reject-questions", false);
            boolean image_tags_SYNCED = prefs.getBoolean("image-tags", false);
            boolean weather_forecast_SYNCED = prefs.getBoolean("WeatherForecast", false);
            boolean Unavailable_SYNCED = prefs.getBoolean("Unavailable", false);
            boolean Notification_SYNCED = prefs.getBoolean("Notification", false);
            boolean ContractorDiscussion_SYNCED = prefs.getBoolean("ContractorDiscussion", false);
            boolean ServiceAvailabilityData_SYNCED = prefs.getBoolean("ServiceAvailabilityData", false);
            boolean CitiesApplyTax_SYNCED = prefs.getBoolean("CitiesApplyTax", false);

            // Flags are saved on every run, regardless of the SYNCED values.
            HelloActivity.saveFlags();

            if (!booking_status_SYNCED)
                HelloActivity.saveBookingStatus();
            if (!CitiesApplyTax_SYNCED)
                HelloActivity.saveCitiesApplyTax();
            if (!update_booking_questions_SYNCED)
                HelloActivity.saveUpdateBookingQuestion();
            if (!all_property_type_SYNCED)
                HelloActivity.saveAllPropertyType();
            if (!payment_type_SYNCED)
                HelloActivity.savePaymentsTypes();
            if (!complaint_types_SYNCED)
                HelloActivity.saveComplaintType();
            if (!all_reject_questions_SYNCED)
                HelloActivity.saveRejectQuestions();
            if (!contractor_services_SYNCED)
                HelloActivity.saveContractorServices();
            // Image tags are fetched on their own thread and are not waited for, so this work can
            // still be running after the booking loop ends.
            if (!image_tags_SYNCED)
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RequestWrapper.saveImageTags();
                    }
                }).start();
            if (!Notification_SYNCED) {
                HelloActivity.saveNotification();
            }
            if (!Unavailable_SYNCED) {
                HelloActivity.saveUnavailable();
            }
            if (!weather_forecast_SYNCED) {
                HelloActivity.saveWeatherForecast();
            }
            if (!ServiceAvailabilityData_SYNCED) {
                HelloActivity.saveServiceAvailabilityData();
            }
            // Bookings are fetched only when a download is pending and a user is logged in. Each
            // pass of the loop requests exactly one page.
            if (anObject != null)
                if (MainApplication.getLoginUser() != null)
                    while (!IS_LAST_REQUEST && !IS_DESTROY) {
                        getBookingsInBackground();
                    }

            // Reached after the loop ends or is skipped, so the notification is removed even when
            // no booking page was requested.
            stopForeground(true);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Fetches and stores one page of bookings and then decides whether the loop goes on. The
     * outcome is left in IS_LAST_REQUEST and IS_DESTROY, and in the static count, which is
     * advanced for the next pass.
     */
    public void getBookingsInBackground() {
        if (MainApplication.isConnected) {
            try {
                String response = RequestWrapper.getBookingsByCount(String.valueOf(count));
                // The page is recorded before its response is parsed. If the service dies now, the
                // next start asks for this same page again rather than skipping it.
                SharedPreferences mPrefs = MainApplication.getContext().getSharedPreferences("COUNT", MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = mPrefs.edit();
                prefsEditor.putString("count", count);
                prefsEditor.apply();

                // Only a page that is read ends with a decision to go on, so a missing, refused or
                // empty page stops the loop instead of asking for it again.
                IS_LAST_REQUEST = true;
                GetAllBookingResponse getAllBookingResponse = MainApplication.gson.fromJson(response, GetAllBookingResponse.class);
                // An unauthorised or unparsable response leaves IS_LAST_REQUEST set to true, so
                // the loop stops without retrying.
                if ((getAllBookingResponse != null) && getAllBookingResponse.getAuthrezed()) {
                    GetAllBookingResponse.ResultAllBookingObject resultAllBookingObject = getAllBookingResponse.getResultAllBookingObject();
                    if (resultAllBookingObject != null) {
                        ArrayList<Booking> bookings = resultAllBookingObject.getBookings();
                        if (bookings != null && bookings.size() > 0) {
                            Booking.saveBookings(bookings);
                            // The stored bookings are reported back to the server. Its reply is
                            // only logged.
                            String syncResponse = RequestWrapper.postUpdateSync(bookings);
                            Log.d(TAG, "" + syncResponse);
                        }

                        if (resultAllBookingObject.getAllowedBookingStatus() != null && !resultAllBookingObject.getAllowedBookingStatus().isEmpty())
                            AllowedBookingStatus.saveAllowBookingStatus(resultAllBookingObject.getAllowedBookingStatus());

                        // The server's last-page flag is also kept in preferences, separately from
                        // the in-memory flags.
                        prefsEditor.putBoolean("last_request", getAllBookingResponse.getIs_last_request());

                        prefsEditor.apply();

                        // On the last page the stored page becomes "0", so neither onCreate nor
                        // NetworkChangeReceiver will start another download.
                        if (getAllBookingResponse.getIs_last_request()) {
                            prefsEditor.putString("count", "0");
                            prefsEditor.apply();

                            IS_LAST_REQUEST = true;
                            IS_DESTROY = true;
                            ContractorDashBoardNew.prepareAcceptDeclineAlarm();
                            // Today's visits are known now: the location goes out while they have actions to do.
                            if (!BookingMultipleDays.getTodayDatesWithAction().isEmpty())
                                startService(new Intent(this, TrackingServiceNew.class));
                            stopForeground(true);
                        } else {
                            // Moves on to the next page, for example "2" becomes "3". Clearing
                            // IS_LAST_REQUEST here is the only path that keeps the loop running.
                            count = String.valueOf(Integer.parseInt(count) + 1);
                            IS_LAST_REQUEST = false;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a network or parse error, ends the whole download. The
                // stored page still names the page that failed, so the next start can retry it.
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d(getResources().getString(R.string.Error), getResources().getString(R.string.try_again_later));
                e.printStackTrace();
                IS_LAST_REQUEST = true;
                IS_DESTROY = true;
                stopForeground(true);
                stopSelf();
            }
        } else {
            // When there is no connection the download stops, and the stored page is kept for a
            // later start.
            IS_LAST_REQUEST = true;
            IS_DESTROY = true;
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Setting both flags makes a running loop on the worker thread stop after its current request.
     * Queued offline data is then sent with SendOfflineAsyncTask.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        IS_LAST_REQUEST = true;
        IS_DESTROY = true;
        stopForeground(true);
        stopSelf();
        SendOfflineAsyncTask sendOfflineAsyncTask = new SendOfflineAsyncTask();
        sendOfflineAsyncTask.execute();
    }
}
