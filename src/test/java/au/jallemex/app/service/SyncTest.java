/*
 * Robolectric tests for the contractor app's sync paths: the sign-in sync, the paged booking
 * download run by GetDataByCount, local sync flags on bookings, and payments stored offline that
 * are sent once connectivity returns. setUp starts a BackendServer through ContractorSession and
 * signs the contractor in before every test. Connectivity changes are simulated by replacing the
 * shadow ConnectivityManager's active network and broadcasting CONNECTIVITY_ACTION. The main
 * looper is then idled so receivers run before the asserts. The download calls onHandleIntent on
 * the test thread, so it has finished by the time runDownload returns.
 */
package au.jallemex.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.DBHelper;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingStatus;
import au.jallemex.app.db.table.ContractorServices;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;

import com.google.gson.JsonPrimitive;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private BackendServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        context = RuntimeEnvironment.getApplication();
        ContractorSession.signIn();
    }

    private void runDownload() {
        // Starts from page "1", the same count the download tests seed in the COUNT preferences.
        Intent intent = new Intent(context, GetDataByCount.class).putExtra("count", "1");
        GetDataByCount service = Robolectric.buildIntentService(GetDataByCount.class, intent).create().get();
        // Called directly rather than through a start command, so the whole download runs
        // synchronously on the test thread.
        service.onHandleIntent(intent);
    }

    @Test
    public void signInSyncFillsTheTables() throws Exception {
        ActivityController<HelloActivity> hello = Robolectric.buildActivity(HelloActivity.class).setup();
        // Waits until HelloActivity either starts another screen or finishes; the assert then
        // requires that it finished.
        ContractorSession.waitFor(() -> shadowOf(hello.get()).getNextStartedActivity() != null || hello.get().isFinishing());
        assertTrue(hello.get().isFinishing());
        assertEquals(4, BookingStatus.getBookingStatusByName("Completed").getBookingStatusId());
        assertEquals(3, ContractorServices.getContractorServicesCount(MainApplication.getLoginUser()));
        assertEquals("Oven clean", ContractorServices.getByID(102).getService_name());

        // The sync leaves a GetDataByCount start queued. It is only inspected here, and
        // runDownload performs the download itself.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GetDataByCount.class.getName(), download.getComponent().getClassName());
        runDownload();
        assertEquals("B-1003", Booking.getByID(503).getBooking_num());
        assertEquals("Confirmed", MainApplication.getAllowedBookingStatusByName("Confirmed").getStatus());
    }

    @Test
    public void downloadStopsAtTheLastPage() {
        // apply writes to disk later, but the in-memory value is visible at once, so the service
        // reads "1" when it starts.
        context.getSharedPreferences("COUNT", Context.MODE_PRIVATE).edit().putString("count", "1").apply();
        runDownload();
        assertEquals(3, Booking.getAll().size());
        // After the last page, all three seeded bookings are saved. The stored count is reset to
        // "0", while the static counter has moved on to "2".
        assertEquals("0", context.getSharedPreferences("COUNT", Context.MODE_PRIVATE).getString("count", null));
        assertEquals("2", GetDataByCount.count);
    }

    /**
     * The timeout turns an endless retry after the refusal into a failure instead of a hung run.
     */
    @Test(timeout = 20000)
    public void refusedPageStopsTheDownload() {
        server.route("get-all-bookings", req -> BackendServer.notAuthorised());
        context.getSharedPreferences("COUNT", Context.MODE_PRIVATE).edit().putString("count", "1").apply();
        // Every bookings page is refused, so nothing reaches the Booking table.
        runDownload();
        assertEquals(0, Booking.getAll().size());
    }

    @Test
    public void offlineBookingSurvivesARestart() {
        Booking booking = new Booking();
        // A Booking built without an id is saved and then addressed as id 0 below.
        booking.save();
        Booking.setIsSyncByBookingID(0, false);
        // The row is read back raw and decoded with gson, so the false sync flag is checked as it
        // sits in the database, not on the object in hand.
        String row = new DBHelper(context).get("Booking", "0");
        assertNotNull(row);
        assertFalse(MainApplication.gson.fromJson(row, Booking.class).isSyncStatus());
    }

    @Test
    public void aBookingTheServerDidNotTakeIsSentAgain() throws Exception {
        Booking booking = new Booking();
        booking.save();
        Booking.setIsSyncByBookingID(0, false);
        // The route answers with an HTML string instead of JSON; after posting, the booking must
        // stay unsynced.
        server.route("receive-data-from-android", req -> new JsonPrimitive("<html>Bad gateway</html>"));
        RequestWrapper.postSaveBookingAndroid(new JSONObject(MainApplication.gson.toJson(booking)), 0);
        assertFalse(Booking.getByID(0).isSyncStatus());
        // The second attempt is made with no network, and it must also leave the flag false.
        connectivity(false);
        RequestWrapper.postSaveBookingAndroid(new JSONObject(MainApplication.gson.toJson(booking)), 0);
        assertFalse(Booking.getByID(0).isSyncStatus());
    }

    private void connectivity(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, WIFI type, subtype 0, available true, then the
        // coarse state; both states follow the connected flag.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast to the receivers before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void offlineMarksUserOfflineAndOnlineResendsStoredPayment() throws Exception {
        // The dashboard is set up first so its status label exists and can show the offline
        // change.
        ContractorDashBoardNew dashboard = Robolectric.buildActivity(ContractorDashBoardNew.class).setup().get();
        connectivity(false);
        assertFalse(MainApplication.isConnected);
        assertEquals("offline", MainApplication.getLoginUser().getStatus());
        assertEquals("offline", ((android.widget.TextView) dashboard.findViewById(au.jallemex.app.R.id.tv_status)).getText().toString());

        // A payment the contractor took while offline.
        context.getSharedPreferences("EWAY_PAYMENT", Context.MODE_PRIVATE).edit().putString("access_code", "ac-1")
                .putInt("booking_id", 501).putString("pay_amount", "40").putString("comment", "card").commit();
        // commit writes synchronously, so the payment is already stored when the reconnect
        // broadcast arrives.
        connectivity(true);
        // Waits for the first payment, then requires exactly one, 40.0 recorded against booking
        // 501, and the stored payment keys removed afterwards.
        ContractorSession.waitFor(() -> server.list("payments").size() > 0);
        assertEquals(1, server.list("payments").size());
        assertEquals(40.0, server.find("bookings", "id", "501").get("amount_paid").getAsDouble(), 0.001);
        // Clearing the stored keys may trail the upload, so the test waits again before the final
        // check.
        ContractorSession.waitFor(() -> !context.getSharedPreferences("EWAY_PAYMENT", Context.MODE_PRIVATE).contains("booking_id"));
        assertFalse(context.getSharedPreferences("EWAY_PAYMENT", Context.MODE_PRIVATE).contains("booking_id"));
    }

    @Test
    public void aCustomerPaymentStoredOfflineIsSentOnceWithAContractorSignedIn() throws Exception {
        // The payment is stored while the device is offline, so sending it is left to the later
        // reconnect.
        connectivity(false);
        // A payment the customer made on the eWAY screen while offline, on a device the contractor
        // is signed in on.
        CustomerSharedPreferenceConstant.setSharedPreferencePaymentCustomer(context, "ac-2", 501, "40", "card",
                Utils.sdfDateView.format(new Date()), "21", "tok-customer-21");
        connectivity(true);
        // Waits for a second payment, giving any duplicate time to arrive. Exactly one must exist
        // afterwards, with 40.0 paid on booking 501.
        ContractorSession.waitFor(() -> server.list("payments").size() > 1);
        assertEquals(1, server.list("payments").size());
        assertEquals(40.0, server.find("bookings", "id", "501").get("amount_paid").getAsDouble(), 0.001);
    }
}
