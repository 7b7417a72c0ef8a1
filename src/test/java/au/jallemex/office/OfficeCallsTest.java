/*
 * Drives the office user's Twilio call screen under Robolectric against the in-memory
 * BackendServer. An outgoing call is started from the office page, goes from ringing to connected,
 * has its mute and speaker controls used, moves to a notification and back, and is logged on
 * hang-up. Further cases cover hanging up during the number lookup, a cancel broadcast, the
 * microphone permission callback, and incoming calls accepted or rejected via
 * IncomingCallNotificationService. setUp restores the seeded server data, clears MainApplication's
 * static call state and logs in the office user; tearDown destroys every screen opened through
 * open.
 */
package au.jallemex.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.User;
import au.jallemex.app.service.TwilioKillNotificationsService;
import au.jallemex.app.twilio.twilionew.IncomingCallNotificationService;
import au.jallemex.backend.BackendServer;
import au.jallemex.office.activity.OfficeUserActivity;
import au.jallemex.office.activity.TwilioCallsFromAdminActivity;

import com.google.gson.JsonObject;
import com.rsvp.app.R;
import com.twilio.voice.Call;
import com.twilio.voice.CallInvite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OfficeCallsTest {
    private BackendServer server;
    private Application app;
    /**
     * Every call screen opened through open, kept so tearDown can destroy each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // start creates the server only once per process and sets the server properties
        // RequestWrapper reads; reset reloads the seeded data, clears uploaded files and
        // re-registers the endpoints, so each test starts from the same state.
        server = BackendServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // The microphone permission is granted by default; the permission test denies it first to
        // reach the callback path.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // These static fields outlive a test in the same process, so a connection or invite left
        // by an earlier test is cleared.
        MainApplication.mTwilioConnection = null;
        MainApplication.mActiveCallInvite = null;
        User user = RequestWrapper.getLogin("olivia@jallemex.example", "olivia-secret", "uuid", 1, "office").getUser();
        user.save();
        MainApplication.setLoginUser(user);
    }

    // Screens left open would keep their call receivers registered for the next test.
    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy();
    }

    private TwilioCallsFromAdminActivity open(Intent intent) {
        ActivityController<TwilioCallsFromAdminActivity> screen = Robolectric.buildActivity(TwilioCallsFromAdminActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 50 ms each round, so about 5
     * seconds at most; the final assert makes a timeout fail the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(TwilioCallsFromAdminActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(TwilioCallsFromAdminActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void callFromTheOfficePageRingsConnectsAndIsLogged() throws Exception {
        final OfficeUserActivity office = Robolectric.buildActivity(OfficeUserActivity.class,
                new Intent(app, OfficeUserActivity.class).putExtra("url", RequestWrapper.PROTOCOL_PATH + RequestWrapper.SITE + "/office/bookings")).setup().get();
        // the page calls the JavaScript interface off the main thread
        Thread page = new Thread(() -> office.makeCall("0400 111 222", "21", "customer", "Chris Nguyen", "", "5", "booking"));
        page.start();
        page.join();
        Intent callIntent = shadowOf(office).getNextStartedActivity();
        // The capability token passed to the call screen has to name user 9, the logged-in office
        // user who appears as caller_id in the log.
        assertTrue(callIntent.getStringExtra("capabilityToken").contains("user_9"));

        TwilioCallsFromAdminActivity call = open(callIntent);
        assertEquals("Chris Nguyen", text(call, R.id.tv_name));
        assertEquals("Calling 0400 111 222 ...", text(call, R.id.tv_status));
        // Polling stops once a Twilio connection exists, i.e. once the screen has placed the call.
        waitFor(() -> MainApplication.mTwilioConnection != null);
        // ringing: not yet connected
        assertEquals(View.VISIBLE, visibility(call, R.id.tv_status));
        assertEquals(View.INVISIBLE, visibility(call, R.id.chronometer));
        // Advancing the main looper's clock by Call.ANSWER_DELAY_MS runs the delayed answer, after
        // which the timer replaces the status text.
        ShadowLooper.idleMainLooper(Call.ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, visibility(call, R.id.chronometer));
        assertEquals(View.INVISIBLE, visibility(call, R.id.tv_status));

        // Mute is clicked twice, so the label is checked both set and reset; the speaker click is
        // also checked on the AudioManager itself.
        call.findViewById(R.id.tv_mute).performClick();
        assertEquals("Muted", text(call, R.id.tv_mute));
        call.findViewById(R.id.tv_speaker).performClick();
        assertEquals("Speaker on", text(call, R.id.tv_speaker));
        assertTrue(((AudioManager) app.getSystemService(AudioManager.class)).isSpeakerphoneOn());
        call.findViewById(R.id.tv_mute).performClick();
        assertEquals("Mute", text(call, R.id.tv_mute));

        // away from the screen, the ongoing call is shown as a notification
        TwilioKillNotificationsService kill = Robolectric.buildService(TwilioKillNotificationsService.class).create().get();
        // Registering the service's binder lets the screen's bindService reach this service
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TwilioKillNotificationsService.class), kill.onBind(null));
        // Pausing the first screen moves the ongoing call into notification 10, whose text is the
        // callee's name.
        screens.get(0).pause();
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals("Chris Nguyen", shadowOf(shadowOf(notifications).getNotification(10)).getContentText());
        // tapping it brings the call back, from what the screen saved
        TwilioCallsFromAdminActivity back = open(shadowOf(shadowOf(notifications).getNotification(10).contentIntent).getSavedIntent());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("Chris Nguyen", text(back, R.id.tv_name));
        assertEquals(View.VISIBLE, visibility(back, R.id.chronometer));

        // The sid is read before hang-up, so the log's call_sid can be compared with the
        // connection that was live.
        String sid = MainApplication.mTwilioConnection.getSid();
        back.findViewById(R.id.ll_hang_up_call).performClick();
        // call_logs is absent from the seeded state, so its appearance shows the hang-up wrote a
        // log.
        waitFor(() -> server.state.has("call_logs"));
        JsonObject log = server.list("call_logs").get(0).getAsJsonObject();
        assertEquals("9", log.get("caller_id").getAsString());
        assertEquals("21", log.get("callee_id").getAsString());
        assertEquals("customer", log.get("callee_user_role").getAsString());
        assertEquals("booking", log.get("item_type").getAsString());
        assertEquals(sid, log.get("call_sid").getAsString());
        // Hang-up finishes both the first screen and the one reopened from the notification.
        assertTrue(call.isFinishing() && back.isFinishing());
    }

    /**
     * Opens an outgoing call directly: office user 9 of company 1 calling customer 21 at 0400 111
     * 222.
     */
    private TwilioCallsFromAdminActivity outgoingCall() {
        return open(new Intent(app, TwilioCallsFromAdminActivity.class).putExtra("phoneNumber", "0400 111 222")
                .putExtra("companyID", "1").putExtra("callerUserRole", "user").putExtra("callerID", "9")
                .putExtra("calleeUserRole", "customer").putExtra("calleeID", "21").putExtra("capabilityToken", "stand-in-twilio-token.user_9"));
    }

    @Test
    public void hangUpDuringTheNumberLookupPlacesNoCall() throws Exception {
        // the server answers the lookup only after the hang-up
        synchronized (server) {
            // BackendServer handles each request inside synchronized(this), so while the test
            // holds the server's monitor the screen's lookup request blocks until after the
            // hang-up.
            TwilioCallsFromAdminActivity call = outgoingCall();
            call.findViewById(R.id.ll_hang_up_call).performClick();
            assertTrue(call.isFinishing());
        }
        // The blocked request is then let through and its result delivered on the main looper; no
        // connection may be created from it.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(MainApplication.mTwilioConnection);
    }

    @Test
    public void cancelBroadcastDuringACallDisconnectsIt() throws Exception {
        TwilioCallsFromAdminActivity call = outgoingCall();
        waitFor(() -> MainApplication.mTwilioConnection != null);
        // The call is first answered, so the cancel broadcast hits a connected call rather than a
        // ringing one.
        ShadowLooper.idleMainLooper(Call.ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_CANCEL_CALL"));
        ShadowLooper.idleMainLooper();
        assertTrue(call.isFinishing());
        // only a disconnected call is logged
        waitFor(() -> server.state.has("call_logs"));
    }

    @Test
    public void incomingCallAfterTheMicrophonePermissionCanBeCancelled() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // The screen is opened while the permission is denied; the grant is then delivered by
        // calling onRequestPermissionsResult directly with request code 9.
        TwilioCallsFromAdminActivity call = open(new Intent(app, TwilioCallsFromAdminActivity.class).setAction("ACTION_INCOMING_CALL")
                .putExtra("INCOMING_CALL_INVITE", new CallInvite("CA-incoming-1", "client:customer_22")));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call.onRequestPermissionsResult(9, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The name shown is the invite's caller without its "client:" prefix.
        assertEquals("customer_22", text(call, R.id.tv_name));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_CANCEL_CALL"));
        ShadowLooper.idleMainLooper();
        assertTrue(call.isFinishing());
    }

    /**
     * Starts the notification service with an invite and notification id 7, checks that it went to
     * the foreground and started the call screen with ACTION_INCOMING_CALL, then opens that screen
     * with its answer button showing.
     */
    private TwilioCallsFromAdminActivity incomingCall() {
        Intent incoming = new Intent(app, IncomingCallNotificationService.class).setAction("ACTION_INCOMING_CALL")
                .putExtra("INCOMING_CALL_INVITE", new CallInvite("CA-incoming-1", "client:customer_22"))
                .putExtra("INCOMING_CALL_NOTIFICATION_ID", 7);
        IncomingCallNotificationService service = Robolectric.buildService(IncomingCallNotificationService.class, incoming).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals("ACTION_INCOMING_CALL", screen.getAction());
        TwilioCallsFromAdminActivity call = open(screen);
        assertEquals("customer_22", text(call, R.id.tv_name));
        assertEquals(View.VISIBLE, visibility(call, R.id.ll_answer_call));
        return call;
    }

    @Test
    public void incomingCallAcceptedIsConnectedAndNotLogged() throws Exception {
        TwilioCallsFromAdminActivity call = incomingCall();
        call.findViewById(R.id.ll_answer_call).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, visibility(call, R.id.ll_answer_call));
        assertEquals(View.VISIBLE, visibility(call, R.id.chronometer));
        assertNotNull(MainApplication.mActiveCallInvite);
        // Answering sends ACTION_STOP_FOREGROUND to a service, so the incoming-call notification
        // is no longer kept in the foreground.
        assertEquals("ACTION_STOP_FOREGROUND", shadowOf(app).getNextStartedService().getAction());

        call.findViewById(R.id.ll_hang_up_call).performClick();
        ShadowLooper.idleMainLooper();
        // The pause gives any log request time to arrive; none may, because an answered incoming
        // call is not logged.
        Thread.sleep(300);
        assertTrue(call.isFinishing());
        assertFalse(server.state.has("call_logs"));
    }

    @Test
    public void incomingCallRejectedEnds() {
        TwilioCallsFromAdminActivity call = incomingCall();
        // Hanging up before answering rejects the invite, finishes the screen and also stops the
        // foreground service.
        call.findViewById(R.id.ll_hang_up_call).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(call.isFinishing());
        assertEquals("ACTION_STOP_FOREGROUND", shadowOf(app).getNextStartedService().getAction());
    }
}
