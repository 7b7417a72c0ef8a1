/*
 * Runs a one-off startup sync on a background thread. Date settings, profile, booking statuses and
 * contractor services are fetched in that order. Then the page counter is reset to 1 and
 * GetDataByCount is started, after which the dashboard replaces this screen, whether or not a step
 * failed. Each static save method follows one pattern: call a RequestWrapper endpoint, require a
 * response that exists, is authorised and carries data, store it, and for tables record a sync
 * flag through synced. The remaining save methods are public static and are not called from
 * onCreate.
 */
package au.jallemex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import au.jallemex.app.R;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CitiesApplySalesTaxResponse;
import au.jallemex.app.api.respone.ComplaintTypesRespones;
import au.jallemex.app.api.respone.ContractorServicesResponse;
import au.jallemex.app.api.respone.DateSettingResponse;
import au.jallemex.app.api.respone.FormsQuestionResponse;
import au.jallemex.app.api.respone.GetAllPropertyTypeResponse;
import au.jallemex.app.api.respone.GetAllUnavailablesResponse;
import au.jallemex.app.api.respone.GetBookingStatusResponse;
import au.jallemex.app.api.respone.GetFlagsResponse;
import au.jallemex.app.api.respone.NotificationResponse;
import au.jallemex.app.api.respone.PaymentTypesResponse;
import au.jallemex.app.api.respone.RejectQuestionsResposne;
import au.jallemex.app.api.respone.ServiceAvailabilityResponse;
import au.jallemex.app.api.respone.WeatherForecastResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllPropertyType;
import au.jallemex.app.db.table.BookingStatus;
import au.jallemex.app.db.table.CitiesApplyTax;
import au.jallemex.app.db.table.ComplaintType;
import au.jallemex.app.db.table.ContractorServices;
import au.jallemex.app.db.table.Notification;
import au.jallemex.app.db.table.PaymentType;
import au.jallemex.app.db.table.QuestionForms;
import au.jallemex.app.db.table.RejectQuestions;
import au.jallemex.app.db.table.ServiceAvailability;
import au.jallemex.app.db.table.Unavailable;
import au.jallemex.app.db.table.UpdateBookingQuestions;
import au.jallemex.app.db.table.User;
import au.jallemex.app.db.table.WeatherForecast;
import au.jallemex.app.service.GetDataByCount;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

/**
 * Shown right after a contractor signs in: pulls the profile and the lookup tables the dashboard
 * needs, starts the paged booking download (GetDataByCount) and opens the dashboard. Its static
 * save* methods each pull one lookup table into the local store and mark it synced.
 */
public class HelloActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);
        // The fetches run on a worker thread, and only the final screen change is posted back to
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each step runs only after the previous one returns; a step whose response
                    // fails the checks stores nothing but does not stop the later steps.
                    saveDateTimeFormat();
                    saveProfileData();
                    saveBookingStatus();
                    saveContractorServices();
                    // Bookings come page by page from page 1; the other lookup tables are pulled
                    // by the same service.
                    getSharedPreferences("COUNT", MODE_PRIVATE).edit().putString("count", "1").apply();
                    // The counter is written as the string "1" both to the "COUNT" preferences and
                    // to the service's "count" extra.
                    Intent intentService = new Intent(HelloActivity.this, GetDataByCount.class);
                    intentService.putExtra("count", "1");
                    startService(intentService);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                // This runs after the try/catch in every case, so the dashboard always opens;
                // finish removes this screen from the back stack.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(HelloActivity.this, ContractorDashBoardNew.class));
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Sets the sync flag for the given table key to true through SharedPreferenceConstant.
     */
    private static void synced(String table) {
        SharedPreferenceConstant.setSharedPreferenceWebService(table, true);
    }

    /**
     * Null-safe check: a null Boolean counts as not authorised, where plain unboxing would throw
     * NullPointerException.
     */
    private static boolean ok(Boolean authrezed) {
        return authrezed != null && authrezed;
    }

    /**
     * Writes the date format, time format and time zone to "DATE_SETTINGS", then calls
     * MainApplication.setDateFormat. Unlike the table savers, it records no sync flag.
     */
    public static void saveDateTimeFormat() {
        DateSettingResponse response = RequestWrapper.getDateTimeSettings();
        if (response != null && ok(response.getAuthrezed()) && response.getDateTimeFormat() != null) {
            MainApplication.getContext().getSharedPreferences("DATE_SETTINGS", Context.MODE_PRIVATE).edit()
                    .putString("date_format", response.getDateTimeFormat().getDate_format())
                    .putString("time_format", response.getDateTimeFormat().getTime_format())
                    .putString("time_zone", response.getDateTimeFormat().getTime_zone())
                    .apply();
            MainApplication.setDateFormat();
        }
    }

    /**
     * Copies the profile's status, position, rate, name and avatar onto the signed-in user.
     */
    public static void saveProfileData() {
        // Each section is copied only when present, and lat/lon are copied along with rate,
        // username and avatar. User.UpdateProfile runs whenever the response is authorised and a
        // user is signed in, even if both sections were null.
        ProfileResponse profileResponse = RequestWrapper.getProfileData();
        User user = MainApplication.getLoginUser();
        if (profileResponse != null && ok(profileResponse.getAuthrezed()) && user != null) {
            if (profileResponse.getContractorInfo() != null)
                user.setStatus(profileResponse.getContractorInfo().getStatus());
            if (profileResponse.getUserProfileObject() != null) {
                user.setLat(profileResponse.getUserProfileObject().getLat());
                user.setLon(profileResponse.getUserProfileObject().getLon());
                user.setContractorRate(profileResponse.getUserProfileObject().getContractorRate());
                user.setUsername(profileResponse.getUserProfileObject().getUsername());
                user.setAvatar(profileResponse.getUserProfileObject().getAvatar());
            }
            User.UpdateProfile(user);
        }
    }

    /**
     * Stores each flag name with its integer value in "FLAGS" and applies them in one batch; it
     * records no sync flag.
     */
    public static void saveFlags() {
        GetFlagsResponse response = RequestWrapper.getAppFlags();
        if (response != null && ok(response.getAuthrezed()) && response.getFlags() != null) {
            SharedPreferences.Editor editor = MainApplication.getContext().getSharedPreferences("FLAGS", Context.MODE_PRIVATE).edit();
            for (Map.Entry<String, Integer> flag : response.getFlags().entrySet())
                editor.putInt(flag.getKey(), flag.getValue());
            editor.apply();
        }
    }

    /**
     * When the response is missing, unauthorised or has no result, saveAll is not called and the
     * flag stays unset, so the previously stored table is left as it was.
     */
    public static void saveBookingStatus() {
        GetBookingStatusResponse response = RequestWrapper.getBookingStatus();
        if (response != null && ok(response.getAuthrezed()) && response.getBookingStatuses() != null) {
            BookingStatus.saveAll(response.getBookingStatuses());
            synced("booking-status");
        }
    }

    public static void saveContractorServices() {
        // The sync flag is set only after saveAll has returned.
        ContractorServicesResponse response = RequestWrapper.getContractorServices(0);
        if (response != null && ok(response.getAuthrezed()) && response.getServices() != null) {
            ContractorServices.saveAll(response.getServices());
            synced("contractor_services");
        }
    }

    public static void saveCitiesApplyTax() {
        CitiesApplySalesTaxResponse response = RequestWrapper.getAllCitiesApplySalesTax();
        if (response != null && ok(response.getAuthrezed()) && response.getResult() != null) {
            CitiesApplyTax.saveAll(response.getResult());
            synced("CitiesApplyTax");
        }
    }

    /**
     * The questions are required but the forms are optional: with questions and no forms, only the
     * questions are saved and the flag is still set.
     */
    public static void saveUpdateBookingQuestion() {
        FormsQuestionResponse response = RequestWrapper.getUpdateBookingQuestion();
        if (response != null && ok(response.getAuthrezed()) && response.getResult() != null) {
            UpdateBookingQuestions.saveAll(response.getResult());
            if (response.getForms() != null)
                QuestionForms.saveAll(response.getForms());
            synced("update-booking-questions");
        }
    }

    /**
     * Like the other table savers, this sets its flag only after its rows are saved.
     */
    public static void saveAllPropertyType() {
        GetAllPropertyTypeResponse response = RequestWrapper.getAllPropertyType();
        if (response != null && ok(response.getAuthrezed()) && response.getResult() != null) {
            AllPropertyType.saveAll(response.getResult());
            synced("all-property-type");
        }
    }

    public static void savePaymentsTypes() {
        PaymentTypesResponse response = RequestWrapper.getPaymentTypes();
        if (response != null && ok(response.getAuthrezed()) && response.getResult() != null) {
            PaymentType.saveAll(response.getResult());
            synced("payment-type");
        }
    }

    public static void saveComplaintType() {
        ComplaintTypesRespones response = RequestWrapper.getComplaintTypes();
        if (response != null && ok(response.getAuthrezed()) && response.getResult() != null) {
            ComplaintType.saveAll(response.getResult());
            synced("complaint-types");
        }
    }

    public static void saveRejectQuestions() {
        RejectQuestionsResposne response = RequestWrapper.getAllRejectQuestions();
        if (response != null && ok(response.getAuthrezed()) && response.getResult() != null) {
            RejectQuestions.saveAll(response.getResult());
            synced("all-reject-questions");
        }
    }

    /**
     * These savers differ only in endpoint, table class and flag key; each key is the exact string
     * later passed to synced.
     */
    public static void saveNotification() {
        NotificationResponse response = RequestWrapper.getAllNotification();
        if (response != null && ok(response.getAuthrezed()) && response.getResult() != null) {
            Notification.saveAll(response.getResult());
            synced("Notification");
        }
    }

    public static void saveUnavailable() {
        GetAllUnavailablesResponse response = RequestWrapper.getAllUnavailableEvent();
        if (response != null && ok(response.getAuthrezed()) && response.getResult() != null) {
            Unavailable.saveAll(response.getResult());
            synced("Unavailable");
        }
    }

    public static void saveWeatherForecast() {
        WeatherForecastResponse response = RequestWrapper.getWeatherForecast();
        if (response != null && ok(response.getAuthrezed()) && response.getResult() != null) {
            WeatherForecast.saveAll(response.getResult());
            synced("WeatherForecast");
        }
    }

    public static void saveServiceAvailabilityData() {
        ServiceAvailabilityResponse response = RequestWrapper.getAllServicesAvailability();
        if (response != null && ok(response.getAuthrezed()) && response.getResult() != null) {
            ServiceAvailability.saveAll(response.getResult());
            synced("ServiceAvailabilityData");
        }
    }
}
