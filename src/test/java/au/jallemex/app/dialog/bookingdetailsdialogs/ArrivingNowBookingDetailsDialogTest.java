package au.jallemex.app.dialog.bookingdetailsdialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import org.robolectric.shadows.ShadowLooper;

import java.time.OffsetDateTime;

@RunWith(RobolectricTestRunner.class)
public class ArrivingNowBookingDetailsDialogTest {
    private BackendServer server;
    private JsonObject visit;
    private boolean calledBack;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        // Booking 501 with its base visit, starting in half an hour.
        visit = new JsonObject();
        visit.addProperty("id", 7001);
        visit.addProperty("booking_id", 501);
        visit.addProperty("is_base", 1);
        visit.addProperty("date_start", OffsetDateTime.now().plusMinutes(30).withNano(0).toString());
        visit.addProperty("date_end", OffsetDateTime.now().plusMinutes(150).withNano(0).toString());
        server.find("bookings", "id", "501").getAsJsonArray("booking_multiple_days").add(visit);
        ContractorSession.signIn();
        ContractorSession.sync();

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

    /**
     * The booking details of booking 501 with the arriving-now dialog for its base visit,
     * confirmed.
     */
    private void confirmArrivingNow() {
        BookingDetailesActivityNew details = Robolectric.buildActivity(BookingDetailesActivityNew.class,
                new Intent().putExtra("bookingID", 501)).setup().get();
        Booking booking = details.booking;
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
        dialog.show(details.getSupportFragmentManager(), "arriving_now");
        ShadowLooper.idleMainLooper();
        dialog.getDialog().findViewById(R.id.tv_navigate).performClick();
    }

    @Test
    public void arrivingNowFromTheBookingDetailsRecordsStatus3AndTellsTheCustomer() throws Exception {
        confirmArrivingNow();
        ContractorSession.waitFor(() -> calledBack);

        assertTrue(calledBack);
        assertEquals(3, visit.get("scheduled_visit_job_status").getAsInt());
        assertEquals(3, server.find("bookings", "id", "501").get("scheduled_visit_job_status").getAsInt());
        assertEquals(-33.8977, visit.get("visit_latitude").getAsDouble(), 0.0001);
        JsonObject notice = server.list("customer_notices").get(0).getAsJsonObject();
        assertEquals("arrived", notice.get("msg_type").getAsString());
        assertEquals(3, Booking.getByID(501).getBookingMultipleDays().get(0).getScheduled_visit_job_status());
        assertEquals(3, Booking.getByID(501).getScheduled_visit_job_status());
    }

    @Test
    public void offlineTheArrivalIsStoredWithTheCustomerNoticeForLater() throws Exception {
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
        assertEquals(1, BookingTodayScheduledVisitJobStatus.getAll().size());
        assertEquals(1, SmsJobStatus.getAll().size());
        assertFalse(visit.has("scheduled_visit_job_status"));
        assertFalse(server.state.has("customer_notices"));
    }
}
