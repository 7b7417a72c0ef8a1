package au.jallemex.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.User;
import au.jallemex.app.service.GetDataByCount;
import au.jallemex.backend.BackendServer;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the seeded contractor signed in against the backend stand-in, and the sync that
 * follows a sign-in (HelloActivity, then the booking download it starts).
 */
public class ContractorSession {

    public static BackendServer startServer() throws Exception {
        BackendServer server = BackendServer.start();
        server.reset();
        return server;
    }

    /**
     * Gives seeded booking 501 a base visit (id 7001) starting this many minutes from now.
     */
    public static JsonObject addBaseVisit(BackendServer server, int minutes) {
        JsonObject visit = new JsonObject();
        visit.addProperty("id", 7001);
        visit.addProperty("booking_id", 501);
        visit.addProperty("is_base", 1);
        visit.addProperty("service_id", 101);
        visit.addProperty("date_start", OffsetDateTime.now().plusMinutes(minutes).withNano(0).toString());
        visit.addProperty("date_end", OffsetDateTime.now().plusMinutes(minutes + 120).withNano(0).toString());
        server.find("bookings", "id", "501").getAsJsonArray("booking_multiple_days").add(visit);
        return visit;
    }

    /**
     * The device's location services on, with a fix in Newtown.
     */
    public static void locatedInNewtown() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.8977);
        here.setLongitude(151.1794);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
    }

    public static User signIn() {
        User user = RequestWrapper.getLogin("sam@jallemex.example", "sam-secret", "uuid", 1, "contractor").getUser();
        user.save();
        MainApplication.setLoginUser(user);
        return user;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs HelloActivity and the booking download it starts, as after a sign-in.
     */
    public static void sync() throws Exception {
        ActivityController<HelloActivity> hello = Robolectric.buildActivity(HelloActivity.class).setup();
        waitFor(() -> hello.get().isFinishing());
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(GetDataByCount.class, download).create().handleIntent();
    }

    /**
     * The browser's part on a payment page (Robolectric's WebView loads none): the page as it is
     * fetched.
     */
    public static String fetch(String page) throws IOException {
        return new OkHttpClient().newCall(new Request.Builder().url(page).build()).execute().body().string();
    }

    /**
     * Posts the payment page's form with a good card and the amount, and gives the address the
     * page sends the browser on to.
     */
    public static String payOnPage(String page, String amount) throws IOException {
        FormBody form = new FormBody.Builder().add("amount", amount).add("card_number", "4242424242424242")
                .add("expiry", "12/39").add("cvc", "123").build();
        Response response = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(page).post(form).build()).execute();
        return response.request().url().resolve(response.header("Location")).toString();
    }

    /**
     * Booking 501's details screen with its change-status dialog open, once the statuses are listed.
     */
    public static DialogFragment changeStatusDialog() throws InterruptedException {
        BookingDetailesActivityNew details = Robolectric.buildActivity(BookingDetailesActivityNew.class,
                new Intent().putExtra("bookingID", 501)).setup().get();
        details.openChangeStatusBookingDetailsDialog();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("change_status");
        ListView statuses = dialog.getDialog().findViewById(R.id.lv_status);
        waitFor(() -> statuses.getAdapter() != null);
        return dialog;
    }
}
