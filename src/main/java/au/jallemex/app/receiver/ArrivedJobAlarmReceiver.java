/*
 * Posts the start-job reminder when the booking's alarm fires. getAlarmIntent builds the broadcast
 * that the alarm delivers here, and stopAlarmAndNotification builds the same intent again to
 * cancel it. The booking id is the request code of both pending intents and the notification id.
 * So each booking has at most one such alarm and one such notification, and rebuilding the intent
 * for the same booking replaces its extras.
 */
package au.jallemex.app.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import au.jallemex.app.R;
import au.jallemex.app.Utils.NotificationUtils;
import au.jallemex.app.activity.BookingDetailesActivityNew;

/**
 * The reminder for a booking whose contractor has arrived: a notification that the job is to be
 * started, opening the booking. The alarm and its notification are both named by the booking id.
 */
public class ArrivedJobAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0, which then serves as the notification id and the booking
        // opened.
        int bookingId = intent.getIntExtra("booking_id", 0);
        Intent details = new Intent(context, BookingDetailesActivityNew.class);
        details.putExtra("bookingID", bookingId);
        details.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the booking id as the request code keeps different bookings from sharing one
        // PendingIntent; FLAG_UPDATE_CURRENT puts the latest extras into an existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, bookingId, details,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationUtils.createNotificationChannel(context))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.start_job_reminder, intent.getStringExtra("booking_num")))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(bookingId, builder.build());
    }

    /**
     * The alarm's intent for one booking.
     */
    public static PendingIntent getAlarmIntent(Context context, int bookingId, String bookingNum) {
        Intent intent = new Intent(context, ArrivedJobAlarmReceiver.class);
        intent.putExtra("booking_id", bookingId);
        intent.putExtra("booking_num", bookingNum);
        return PendingIntent.getBroadcast(context, bookingId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Cancels the booking's reminder and takes its notification away.
     */
    public static void stopAlarmAndNotification(Context context, int bookingId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching ignores extras, so building the intent with a null booking number
        // still finds the alarm set with the real one.
        alarmManager.cancel(getAlarmIntent(context, bookingId, null));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(bookingId);
    }
}
