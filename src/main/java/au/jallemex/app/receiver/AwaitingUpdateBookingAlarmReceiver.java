/*
 * Posts two kinds of reminder, chosen by the "booking_id" extra. If it is 0 or missing, the
 * general reminder is shown with id ACCEPT_DECLINE_ALARM_ID and opens the dashboard. Any other
 * value shows a reminder for that booking, with the booking id as its notification id, and opens
 * the booking. getAlarmIntent builds the per-booking broadcast, and stopAlarmAndNotification
 * builds it again to cancel the alarm and remove the notification.
 */
package au.jallemex.app.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import au.jallemex.app.R;
import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.activity.ContractorDashBoardNew;

/**
 * Reminds the contractor of bookings waiting for an answer (one reminder, ACCEPT_DECLINE_ALARM_ID)
 * and of each booking awaiting an update (extra "booking_id": the alarm and its notification are
 * named by the booking id and open that booking).
 */
public class AwaitingUpdateBookingAlarmReceiver extends BroadcastReceiver {
    /**
     * The channel for both kinds of reminder, made with high importance.
     */
    private static final String CHANNEL_ID = "booking_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every broadcast so it exists before notify; creating a channel
        // whose id already exists leaves it in place and only updates its name.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.booking_reminders),
                NotificationManager.IMPORTANCE_HIGH));
        // The per-booking extra decides the branch below; a broadcast built without it reads as 0.
        int bookingId = intent.getIntExtra("booking_id", 0);
        int notificationId = ContractorDashBoardNew.ACCEPT_DECLINE_ALARM_ID;
        String text = context.getString(R.string.bookings_awaiting_answer);
        // The dashboard intent has no extras and always uses request code 0, so a single
        // PendingIntent serves every general reminder.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, ContractorDashBoardNew.class),
                PendingIntent.FLAG_IMMUTABLE);
        // Example: booking_id 42 gives notification id 42 and a text built from "booking_num", and
        // it opens booking 42 with request code 42. A second broadcast for booking 42 replaces
        // that notification.
        if (bookingId != 0) {
            notificationId = bookingId;
            text = context.getString(R.string.booking_awaiting_update_reminder, intent.getStringExtra("booking_num"));
            Intent details = new Intent(context, BookingDetailesActivityNew.class);
            details.putExtra("bookingID", bookingId);
            details.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            open = PendingIntent.getActivity(context, bookingId, details,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        manager.notify(notificationId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }

    /**
     * The alarm's intent for one booking awaiting an update.
     */
    public static PendingIntent getAlarmIntent(Context context, int bookingId, String bookingNum) {
        Intent intent = new Intent(context, AwaitingUpdateBookingAlarmReceiver.class);
        intent.putExtra("booking_id", bookingId);
        intent.putExtra("booking_num", bookingNum);
        // With bookingId 0 this broadcast lands in the general branch of onReceive, because 0
        // means no booking there.
        return PendingIntent.getBroadcast(context, bookingId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Takes the booking's reminder away once it was updated: its alarm and its notification.
     */
    public static void stopAlarmAndNotification(AppCompatActivity activity, int bookingId) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The cancel finds the alarm even with a null booking number, as PendingIntent matching
        // ignores extras.
        alarmManager.cancel(getAlarmIntent(activity, bookingId, null));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(bookingId);
    }
}
