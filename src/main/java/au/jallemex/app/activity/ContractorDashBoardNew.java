package au.jallemex.app.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.receiver.AwaitingUpdateBookingAlarmReceiver;

/**
 * The contractor's home screen.
 */
public class ContractorDashBoardNew extends BaseActivity {
    public static final int ACCEPT_DECLINE_ALARM_ID = 100;
    // A booking in this status waits for the contractor to accept or decline it.
    public static final String STATUS_AWAITING_ANSWER = "Pending";

    private TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contractor_dashboard);
        tvStatus = findViewById(R.id.tv_status);
        onRefresh();
    }

    /**
     * Shows the signed-in contractor's status again.
     */
    public void onRefresh() {
        if (MainApplication.getLoginUser() != null)
            tvStatus.setText(MainApplication.getLoginUser().getStatus());
    }

    /**
     * While bookings wait for the contractor's answer, a reminder goes off in half an hour.
     */
    public static void prepareAcceptDeclineAlarm() {
        Context context = MainApplication.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ACCEPT_DECLINE_ALARM_ID,
                new Intent(context, AwaitingUpdateBookingAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        for (Booking booking : Booking.getAll()) {
            if (STATUS_AWAITING_ANSWER.equals(booking.getStatus())) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30 * 60 * 1000, pendingIntent);
                return;
            }
        }
    }
}
