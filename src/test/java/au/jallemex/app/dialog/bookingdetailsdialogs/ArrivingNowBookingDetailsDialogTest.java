/*
 * Drives ArrivingNowBookingDetailsDialog from the booking details screen of booking 501. The tests
 * check what confirming arrival does online, offline, with a newer location fix, and after the
 * screen is recreated. setUp starts the server, adds the base visit, signs in, syncs and sets a
 * location, in that order, so the booking is stored locally before the details screen opens.
 * openArrivingNow keeps the activity controller in details, and its callback sets calledBack,
 * which the tests wait on.
 */
package au.jallemex.app.dialog.bookingdetailsdialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.fragment.app.DialogFragment;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.R;
import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingTodayScheduledVisitJobStatus;
import au.jallemex.app.db.table.SmsJobStatus;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.backend.BackendServer;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ArrivingNowBookingDetailsDialogTest {
    private BackendServer server;
    /**
     * The server's JSON for the base visit; the tests read the status and coordinates written to
     * it.
     */
    private JsonObject visit;
    /**
     * Set by the dialog's onSuccess callback; the tests poll it or read it after the looper runs.
     */
    private boolean calledBack;
    /**
     * Kept so that the recreation test can call recreate on the same activity.
     */
    private ActivityController<BookingDetailesActivityNew> details;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        // Booking 501 with its base visit, starting in half an hour.
        visit = ContractorSession.addBaseVisit(server, 30);
        ContractorSession.signIn();
        ContractorSession.sync();

        ContractorSession.locatedInNewtown();
    }

    /**
     * The booking details of booking 501 with the arriving-now dialog for its base visit open.
     */
    private DialogFragment openArrivingNow() {
        details = Robolectric.buildActivity(BookingDetailesActivityNew.class,
                new Intent().putExtra("bookingID", 501)).setup();
        Booking booking = details.get().booking;
        // Only onSuccess() is recorded; the value and failure callbacks are left empty.
        DialogFragment dialog = ArrivingNowBookingDetailsDialog.getInstance(booking, booking.getBookingMultipleDays().get(0), new GeneralCallback() {
            @Override
            public void onSuccess() {
                calledBack = true;
            }

            @Override
            public void onSuccess(int value) {
            }

            @Override
            public void onFailed() {
            }
        });
        dialog.show(details.get().getSupportFragmentManager(), "arriving_now");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private void confirmArrivingNow() {
        // tv_navigate is the button that confirms arrival in this dialog.
        openArrivingNow().getDialog().findViewById(R.id.tv_navigate).performClick();
    }

    @Test
    public void arrivingNowFromTheBookingDetailsRecordsStatus3AndTellsTheCustomer() throws Exception {
        confirmArrivingNow();
        ContractorSession.waitFor(() -> calledBack);

        assertTrue(calledBack);
        // Status 3 must appear on the visit, on the server booking and in both local rows.
        assertEquals(3, visit.get("scheduled_visit_job_status").getAsInt());
        assertEquals(3, server.find("bookings", "id", "501").get("scheduled_visit_job_status").getAsInt());
        assertEquals(-33.8977, visit.get("visit_latitude").getAsDouble(), 0.0001);
        JsonObject notice = server.list("customer_notices").get(0).getAsJsonObject();
        assertEquals("arrived", notice.get("msg_type").getAsString());
        assertEquals(3, Booking.getByID(501).getBookingMultipleDays().get(0).getScheduled_visit_job_status());
        assertEquals(3, Booking.getByID(501).getScheduled_visit_job_status());
    }

    @Test
    public void theArrivalIsSentWithTheFixAtConfirmTime() throws Exception {
        DialogFragment dialog = openArrivingNow();
        // The contractor reaches the door after the dialog opened: a new fix.
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location door = new Location(LocationManager.GPS_PROVIDER);
        door.setLatitude(-33.8991);
        door.setLongitude(151.1802);
        door.setTime(System.currentTimeMillis());
        // The fix is simulated after the dialog opened, so the assertions show the coordinates are
        // taken at confirm time, not at open time.
        shadowOf(locationManager).simulateLocation(door);
        dialog.getDialog().findViewById(R.id.tv_navigate).performClick();
        ContractorSession.waitFor(() -> calledBack);

        assertEquals(-33.8991, visit.get("visit_latitude").getAsDouble(), 0.00001);
        assertEquals(151.1802, visit.get("visit_longitude").getAsDouble(), 0.00001);
    }

    @Test
    public void offlineTheArrivalIsStoredWithTheCustomerNoticeForLater() throws Exception {
        // isConnected is a static flag, so it is reset in finally even if the click throws,
        // keeping later tests online.
        MainApplication.isConnected = false;
        try {
            confirmArrivingNow();
            ShadowLooper.idleMainLooper();
        } finally {
            MainApplication.isConnected = true;
        }

        assertTrue(calledBack);
        assertEquals(3, Booking.getByID(501).getBookingMultipleDays().get(0).getScheduled_visit_job_status());
        assertEquals(3, Booking.getByID(501).getScheduled_visit_job_status());
        // Offline, one status row and one customer notice row are queued locally, and nothing
        // reaches the server.
        assertEquals(1, BookingTodayScheduledVisitJobStatus.getAll().size());
        assertEquals(1, SmsJobStatus.getAll().size());
        assertFalse(visit.has("scheduled_visit_job_status"));
        assertFalse(server.state.has("customer_notices"));
    }

    @Test
    public void afterTheBookingScreenIsRecreatedTheRestoredDialogCloses() throws Exception {
        openArrivingNow();
        // Recreating the activity restores the dialog fragment; the assertion shows that it then
        // removes itself instead of staying.
        details.recreate();
        ShadowLooper.idleMainLooper();

        assertNull(details.get().getSupportFragmentManager().findFragmentByTag("arriving_now"));
    }
}
