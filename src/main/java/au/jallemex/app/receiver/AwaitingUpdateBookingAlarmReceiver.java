package au.jallemex.app.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import au.jallemex.app.R;
import au.jallemex.app.activity.ContractorDashBoardNew;

/**
 * Reminds the contractor of bookings waiting for an answer.
 */
public class AwaitingUpdateBookingAlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "booking_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.booking_reminders),
                NotificationManager.IMPORTANCE_HIGH));
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, ContractorDashBoardNew.class),
                PendingIntent.FLAG_IMMUTABLE);
        manager.notify(ContractorDashBoardNew.ACCEPT_DECLINE_ALARM_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.bookings_awaiting_answer))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }

    /**
     * Takes the reminder away once the booking was answered.
     */
    public static void stopAlarmAndNotification(AppCompatActivity activity, int bookingId) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(ContractorDashBoardNew.ACCEPT_DECLINE_ALARM_ID);
    }
}
