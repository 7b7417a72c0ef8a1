/*
 * Static helpers for the customer-side tests. signIn posts a login form through RequestWrapper,
 * parses the reply with the app's Gson, and stores the result in shared preferences and in the
 * static CustomerUtils.accessToken. booking and balance read a booking's JSON from the
 * BackendServer passed in, and payIntent builds the intent the payment screens are opened with.
 * takePhoto completes a camera round trip that a screen has just started.
 */
package au.jallemex.customer;

import static org.robolectric.Shadows.shadowOf;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CustomerLoginResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import au.jallemex.app.annca.internal.ui.CameraActivity;
import org.robolectric.Robolectric;
import au.jallemex.app.db.table.Booking;
import au.jallemex.backend.BackendServer;

/**
 * Test helper: the seeded customer (Chris, id 21) signed in against the backend stand-in, with
 * the settings the sign-in stores.
 */
public class CustomerSession {

    public static CustomerLoginResponse.loginResultObject signIn() {
        // The form carries the seeded customer's email and password, and the reply is the raw JSON
        // text that the next line parses.
        String reply = RequestWrapper.loginCustomer(new FormBody.Builder()
                .add("email", "chris@example.org").add("password", "chris-secret"));
        CustomerLoginResponse.loginResultObject customer = MainApplication.gson.fromJson(reply, CustomerLoginResponse.class).getResultObject();
        // The customer is stored in both the preferences and the static token before it is
        // returned, so call this before opening any screen that reads them.
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerSetting(RuntimeEnvironment.getApplication(), customer);
        CustomerUtils.accessToken = customer.getAccess_token();
        return customer;
    }

    public static Booking booking(BackendServer server, int id) {
        // Looks the booking up by its id as a string and maps that JSON onto the app's Booking
        // class.
        return MainApplication.gson.fromJson(server.find("bookings", "id", "" + id), Booking.class);
    }

    /**
     * The balance the stand-in holds for the booking.
     */
    public static double balance(BackendServer server, int id) {
        com.google.gson.JsonObject booking = server.find("bookings", "id", "" + id);
        // The balance is quote minus amount_paid, and a missing amount_paid counts as 0. For
        // example, a quote of 200 with no amount_paid gives 200, and the same quote with
        // amount_paid 190 gives 10.
        return booking.get("quote").getAsDouble() - (booking.has("amount_paid") ? booking.get("amount_paid").getAsDouble() : 0);
    }

    public static Intent payIntent(Class<?> screen, Booking booking) {
        // Puts the booking and two fixed key strings into the extras that the given payment screen
        // is built with.
        return new Intent(MainApplication.getContext(), screen)
                .putExtra("booking", booking)
                .putExtra("publicAPIKey", "public-key-of-the-company")
                .putExtra("loginAPIKey", "login-id-of-the-company");
    }

    /**
     * The app's camera, as the screen just opened it: the device's camera app gives it a plain
     * picture, and its result goes back to the screen.
     */
    public static void takePhoto(Activity screen) {
        // Takes the intent the screen just started for a result, so the screen must have opened
        // the camera before this call.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Builds CameraActivity from that same intent; creating it starts the device's capture
        // intent, which the next line takes.
        CameraActivity cameraActivity = Robolectric.buildActivity(CameraActivity.class, camera).create().get();
        Intent capture = shadowOf(cameraActivity).getNextStartedActivityForResult().intent;
        // Answers the capture with RESULT_OK and a 40x30 bitmap under "data".
        shadowOf(cameraActivity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // Passes CameraActivity's own result code and intent back to the screen that started it.
        shadowOf(screen).receiveResult(camera, shadowOf(cameraActivity).getResultCode(), shadowOf(cameraActivity).getResultIntent());
    }
}
