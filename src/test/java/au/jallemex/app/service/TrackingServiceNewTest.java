/*
 * Checks that TrackingServiceNew, started by the sync, posts the device location to an in-progress
 * visit and stops itself once the booking is completed. The test seeds the booking and a location
 * before sign-in and takes the service intent that the sync queued. It completes the booking
 * through the change-status dialog, then advances the main looper by one tracking interval and
 * checks that no second location arrives.
 */
package au.jallemex.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.R;
import au.jallemex.app.db.table.Booking;
import au.jallemex.backend.BackendServer;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceNewTest {

    @Test
    public void todaysVisitGetsTheFixUntilItIsFinished() throws Exception {
        BackendServer server = ContractorSession.startServer();
        // Booking 501, in progress, with its base visit begun ten minutes ago.
        JsonObject visit = ContractorSession.addBaseVisit(server, -10);
        server.find("bookings", "id", "501").addProperty("status", "In Progress");
        ContractorSession.locatedInNewtown();
        ContractorSession.signIn();
        ContractorSession.sync();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TrackingServiceNew.class.getName(), intent.getComponent().getClassName());
        // The service must be the one the sync started; startCommand(0, 1) passes no flags and
        // start id 1.
        TrackingServiceNew service = Robolectric.buildService(TrackingServiceNew.class, intent).create().startCommand(0, 1).get();
        // The location upload is asynchronous, and the first posted location is matched to four
        // decimal places.
        ContractorSession.waitFor(() -> visit.has("contractor_locations"));
        JsonObject fix = visit.getAsJsonArray("contractor_locations").get(0).getAsJsonObject();
        assertEquals(-33.8977, fix.get("lat").getAsDouble(), 0.0001);
        assertEquals(151.1794, fix.get("lon").getAsDouble(), 0.0001);

        // Completed in the booking's change-status dialog.
        DialogFragment dialog = ContractorSession.changeStatusDialog();
        ListView statuses = dialog.getDialog().findViewById(R.id.lv_status);
        assertEquals("Completed", statuses.getAdapter().getItem(0).toString());
        // Completed is expected first in the list, so position 0 is checked and clicked before
        // confirm is pressed.
        statuses.setItemChecked(0, true);
        statuses.performItemClick(statuses.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
        ContractorSession.waitFor(() -> "Completed".equals(Booking.getByID(501).getStatus()));
        // Completing the booking also sets the local booking day's job status to 5.
        assertEquals(5, Booking.getByID(501).getBookingMultipleDays().get(0).getScheduled_visit_job_status());

        assertFalse(shadowOf(service).isStoppedBySelf());
        // Advancing the main clock by exactly one INTERVAL runs the next tracking tick, which must
        // now stop the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TrackingServiceNew.INTERVAL));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The pause gives any upload started by that tick time to land; the visit must still hold
        // only the first location.
        Thread.sleep(500);
        assertEquals(1, visit.getAsJsonArray("contractor_locations").size());
    }
}
