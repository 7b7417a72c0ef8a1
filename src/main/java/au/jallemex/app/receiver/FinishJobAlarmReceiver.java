/*
 * Schedules, cancels and delivers the reminder to finish a started job. setAlarm sets a one-shot
 * RTC_WAKEUP alarm at the visit's end, or cancels it. When the alarm fires, onReceive posts a
 * notification that opens the booking. The booking id is the request code of both pending intents
 * and the notification id, so a new setAlarm for the same booking replaces its earlier alarm.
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
import au.jallemex.app.db.table.BookingMultipleDays;

/**
 * The reminder to finish a started job, due at the visit's end: a notification opening the
 * booking. The alarm and its notification are named by the booking id.
 */
public class FinishJobAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0, which is then both the notification id and the booking opened.
        int bookingId = intent.getIntExtra("booking_id", 0);
        Intent details = new Intent(context, BookingDetailesActivityNew.class);
        details.putExtra("bookingID", bookingId);
        details.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, bookingId, details,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationUtils.createNotificationChannel(context))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.finish_job_reminder))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(bookingId, builder.build());
    }

    /**
     * Built the same way whether setting or cancelling, so cancel finds the alarm that setAlarm
     * set. It carries no booking number, as the reminder text uses none.
     */
    private static PendingIntent getAlarmIntent(Context context, int bookingId) {
        Intent intent = new Intent(context, FinishJobAlarmReceiver.class);
        intent.putExtra("booking_id", bookingId);
        return PendingIntent.getBroadcast(context, bookingId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Sets (isSet) or cancels the booking's reminder, due at the visit's end (type is not used:
     * one kind of reminder).
     */
    public void setAlarm(Context context, boolean isSet, int type, int bookingId, BookingMultipleDays visit) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm time is the later of the visit's end and now, so an end already past fires at
        // once: an end at 17:00 with the time now 17:20 gives 17:20. When isSet is false, visit is
        // null or the end date is missing, the booking's alarm is cancelled instead.
        if (isSet && visit != null && visit.getDateEnd() != null)
            alarmManager.set(AlarmManager.RTC_WAKEUP, Math.max(visit.getDateEnd().getTime(), System.currentTimeMillis()), getAlarmIntent(context, bookingId));
        else
            alarmManager.cancel(getAlarmIntent(context, bookingId));
    }
}
