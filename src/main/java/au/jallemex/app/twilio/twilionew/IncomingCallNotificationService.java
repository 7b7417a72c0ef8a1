/*
 * Handles the start intents for an incoming call. ACTION_INCOMING_CALL puts the service in the
 * foreground with a high-priority, ongoing call notification, starts the shared looped ringing and
 * passes the invite to the call screen. ACTION_STOP_FOREGROUND takes the notification down. Every
 * intent built for the call screen comes from callScreenIntent, so each carries the invite, the
 * notification id and whether the app was visible when the call arrived; only the action differs.
 */
package au.jallemex.app.twilio.twilionew;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.jallemex.app.Utils.Utils;
import au.jallemex.office.activity.TwilioCallsFromAdminActivity;

import com.rsvp.app.R;
import com.twilio.voice.CallInvite;

/**
 * Brings an incoming call (ACTION_INCOMING_CALL with INCOMING_CALL_INVITE and
 * INCOMING_CALL_NOTIFICATION_ID) to the office user: rings, shows the incoming-call notification
 * (answer, decline) in the foreground, and hands the invite to the call screen, by broadcast when
 * it is listening or else by opening it. ACTION_STOP_FOREGROUND, sent by the call screen once the
 * call is answered or declined, takes the notification down.
 */
public class IncomingCallNotificationService extends Service {
    /**
     * The channel the call notification is posted on; on Android O and later it is created again
     * before each notification.
     */
    private static final String CHANNEL_ID = "incoming_call_notification_channel_id";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action does nothing beyond returning.
        String action = intent != null ? intent.getAction() : null;
        if ("ACTION_INCOMING_CALL".equals(action)) {
            CallInvite callInvite = intent.getParcelableExtra("INCOMING_CALL_INVITE");
            // Defaults to 0 when the extra is missing; senders must pass a non-zero id, because
            // startForeground needs one.
            int notificationId = intent.getIntExtra("INCOMING_CALL_NOTIFICATION_ID", 0);
            handleIncomingCall(callInvite, notificationId);
        } else if ("ACTION_STOP_FOREGROUND".equals(action)) {
            // Passing true removes the notification as the service leaves the foreground; the
            // service itself is not stopped here.
            stopForeground(true);
        }
        // After a kill the system does not recreate the service, so no call is replayed from a
        // stale state.
        return START_NOT_STICKY;
    }

    private void handleIncomingCall(CallInvite callInvite, int notificationId) {
        // The app counts as visible when its process lifecycle is at least STARTED, meaning one of
        // its activities is on screen.
        boolean appVisible = ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        // Entering the foreground posts the notification first; its full-screen intent can bring
        // up the call screen while the device is locked.
        startForeground(notificationId, createNotification(callInvite, notificationId, appVisible));
        // The shared SoundPoolManager ignores a second playRinging while it is already ringing.
        SoundPoolManager.getInstance(this).playRinging();
        Intent intent = callScreenIntent("ACTION_INCOMING_CALL", callInvite, notificationId, appVisible);
        // sendBroadcast returns false when no registered receiver matches the intent. The call
        // screen is then started directly, which needs FLAG_ACTIVITY_NEW_TASK because a service
        // has no task of its own.
        if (!LocalBroadcastManager.getInstance(this).sendBroadcast(intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * An explicit intent to the call screen; the action tells it whether the call just arrived, or
     * the notification was opened, answered or declined.
     */
    private Intent callScreenIntent(String action, CallInvite callInvite, int notificationId, boolean appVisible) {
        Intent intent = new Intent(this, TwilioCallsFromAdminActivity.class);
        intent.setAction(action);
        intent.putExtra("INCOMING_CALL_INVITE", callInvite);
        intent.putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId);
        intent.putExtra("app_visible", appVisible);
        return intent;
    }

    private Notification createNotification(CallInvite callInvite, int notificationId, boolean appVisible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.incoming_call), NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // FLAG_IMMUTABLE is required for pending intents on recent Android versions.
        // FLAG_UPDATE_CURRENT makes a matching earlier pending intent carry this call's invite and
        // id.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Each action has its own request code, so the three intents keep their own extras.
        PendingIntent open = PendingIntent.getActivity(this, 1, callScreenIntent("ACTION_INCOMING_CALL_NOTIFICATION", callInvite, notificationId, appVisible), flags);
        PendingIntent accept = PendingIntent.getActivity(this, 2, callScreenIntent("ACTION_ACCEPT", callInvite, notificationId, appVisible), flags);
        PendingIntent reject = PendingIntent.getActivity(this, 3, callScreenIntent("ACTION_REJECT", callInvite, notificationId, appVisible), flags);
        // Being ongoing stops the notification from being swiped away, and the call category with
        // maximum priority lets the system present it as a call. The caller's name shown comes
        // from the invite's from field.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_call_icon_green)
                .setContentTitle(getString(R.string.incoming_call))
                .setContentText(Utils.handlingIncomingCallName(callInvite.getFrom()))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setContentIntent(open)
                .setFullScreenIntent(open, true)
                .addAction(R.drawable.ic_end_call_icon, getString(R.string.decline), reject)
                .addAction(R.drawable.ic_call_icon_green, getString(R.string.answer), accept)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
