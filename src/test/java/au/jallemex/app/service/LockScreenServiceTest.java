/*
 * Robolectric tests for LockScreenService, started from the intent that the dashboard's leave-now
 * alarm schedules. Each test seeds booking 501's base visit through ContractorSession, signs in
 * and syncs. It then pulls the service intent out of the shadow AlarmManager and drives the
 * service by hand. Overlay buttons are clicked and the main looper is idled before checking what
 * the service attached, removed or started, and what reached the server's JSON state. The visit
 * object kept in a field is read after the server acts on it, so these asserts rely on the server
 * updating that same object.
 */
package au.jallemex.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.R;
import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.backend.BackendServer;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
    /**
     * Created fresh in setUp for every test; the helpers and asserts read its lists and booking
     * rows.
     */
    private BackendServer server;
    /**
     * Set by visitStartsIn to the live JSON of the seeded visit, which the tests watch for fields
     * the app sends back.
     */
    private JsonObject visit;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        // The alarm sound plays whatever the default alarm is.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The overlay fades in on a window of its own, which only real view animations can run.
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void tearDown() {
        // Turned back off after each test so later tests start with the default view animation
        // setting.
        ShadowView.setUseRealViewAnimations(false);
    }

    /**
     * Booking 501's base visit starts this many minutes from now; the contractor signs in and
     * syncs.
     */
    private void visitStartsIn(int minutes) throws Exception {
        // The visit has to exist on the server before sign-in and sync, so that the sync brings it
        // onto the device.
        visit = ContractorSession.addBaseVisit(server, minutes);
        ContractorSession.signIn();
        ContractorSession.sync();
    }

    /**
     * What the dashboard's leave-now alarm starts.
     */
    private static Intent leaveNowAlarm() {
        // Scheduling has to come first, because the shadow AlarmManager only lists alarms that are
        // already set.
        ContractorDashBoardNew.prepareLeaveNowAlarms();
        AlarmManager alarmManager = (AlarmManager) MainApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Each alarm's PendingIntent keeps the Intent it wraps, and the first one aimed at
            // LockScreenService is returned, so any other alarms from the same call are skipped.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (LockScreenService.class.getName().equals(intent.getComponent().getClassName()))
                return intent;
        }
        // Null when no matching alarm was scheduled, which the first test asserts against.
        return null;
    }

    @Test
    public void leaveNowOverlayOpensTheBookingOnTheDashboard() throws Exception {
        visitStartsIn(180);
        Intent intent = leaveNowAlarm();
        assertNotNull(intent);

        // startCommand(0, 1) passes no flags and start id 1. mView is read before the looper runs,
        // so the same view can be checked once attached and again after the click.
        LockScreenService service = Robolectric.buildService(LockScreenService.class, intent).create().startCommand(0, 1).get();
        View overlay = service.mView;
        // Runs the work the service posted to the main thread before the overlay is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(overlay.isAttachedToWindow());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        String address = ((TextView) overlay.findViewById(R.id.tv_address)).getText().toString();
        assertTrue(address, address.contains("12 King St"));
        // Leave now both removes the overlay and starts the dashboard, whose intent is then read
        // from the application's started-activity queue.
        overlay.findViewById(R.id.tv_leave_now).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(overlay.isAttachedToWindow());

        // getNextStartedActivity takes the intent off the queue, so this must be the one the click
        // just started, with booking 501 and is_base 1 for the seeded base visit.
        Intent dashboard = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContractorDashBoardNew.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(1, dashboard.getIntExtra("type", 0));
        assertEquals(501, dashboard.getIntExtra("booking_id", 0));
        assertEquals(1, dashboard.getIntExtra("is_base", 0));
    }

    @Test
    public void lateContractorNotifiesTheOfficeAndSendsRunningLate() throws Exception {
        // Less than 45 minutes (three quarters of the default hour) before the visit.
        visitStartsIn(20);
        Intent intent = leaveNowAlarm();

        Robolectric.buildService(LockScreenService.class, intent).create().startCommand(0, 1);
        // The service finishes its work asynchronously, so the test waits until booking 501's
        // first day has notify_admins "1" in the local database before reading the server.
        ContractorSession.waitFor(() -> "1".equals(Booking.getByID(501).getBookingMultipleDays().get(0).isNotify_admins()));

        // Exactly one office notice is expected for the late start. Status 6 must appear in all
        // three places: the seeded visit object, the server's booking row and the local booking
        // day.
        JsonObject notice = server.list("office_notifications").get(0).getAsJsonObject();
        assertEquals(501, notice.get("booking_id").getAsInt());
        assertEquals(1, notice.get("is_base").getAsInt());
        assertEquals(6, visit.get("scheduled_visit_job_status").getAsInt());
        assertEquals(6, server.find("bookings", "id", "501").get("scheduled_visit_job_status").getAsInt());
        assertEquals(6, Booking.getByID(501).getBookingMultipleDays().get(0).getScheduled_visit_job_status());
        assertEquals(1, server.list("office_notifications").size());
    }

    /**
     * The dashboard as the overlay's button opens it.
     */
    private ContractorDashBoardNew dashboardAfter(int button) {
        // Each call schedules and builds a fresh service, so one test can press a different
        // overlay button three times in a row.
        LockScreenService service = Robolectric.buildService(LockScreenService.class, leaveNowAlarm()).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        service.mView.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        // The dashboard is built from the intent the click started, so its setup handles the
        // extras the overlay put there.
        return Robolectric.buildActivity(ContractorDashBoardNew.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theOverlaysButtonsConfirmTheAttendanceTellTheOfficeOrOpenTheBooking() throws Exception {
        visitStartsIn(180);
        ContractorDashBoardNew leaving = dashboardAfter(R.id.tv_leave_now);
        // Leave now, through the dashboard, sends attendance_confirmed 1 to the visit and then
        // opens BookingDetailesActivityNew for booking 501.
        ContractorSession.waitFor(() -> visit.has("attendance_confirmed"));
        assertEquals(1, visit.get("attendance_confirmed").getAsInt());
        Intent details = shadowOf(leaving).getNextStartedActivity();
        assertEquals(BookingDetailesActivityNew.class.getName(), details.getComponent().getClassName());
        assertEquals(501, details.getIntExtra("bookingID", 0));

        dashboardAfter(R.id.tv_running_late);
        // Running late ends in a dialog naming booking B-1001. The wait is for that dialog, and by
        // then the office notice exists.
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(501, server.list("office_notifications").get(0).getAsJsonObject().get("booking_id").getAsInt());
        assertEquals("The office was told that you are running late for booking B-1001.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.subTitle)).getText().toString());

        ContractorDashBoardNew notAttending = dashboardAfter(R.id.tv_no_longer_attending);
        assertEquals(501, shadowOf(notAttending).getNextStartedActivity().getIntExtra("bookingID", 0));
        // There is still one notice after all three buttons, so only running late notified the
        // office.
        assertEquals(1, server.list("office_notifications").size());
    }
}
