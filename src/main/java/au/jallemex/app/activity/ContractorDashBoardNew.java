package au.jallemex.app.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.profile.ProfileActivity;
import au.jallemex.app.adapter.CalendarBookingsListAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingDashboard;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.Estimate;
import au.jallemex.app.db.table.Unavailable;
import au.jallemex.app.interfaces.BookingUnavailable;
import au.jallemex.app.receiver.ArrivedJobAlarmReceiver;
import au.jallemex.app.receiver.AwaitingUpdateBookingAlarmReceiver;
import au.jallemex.app.receiver.FinishJobAlarmReceiver;
import au.jallemex.app.service.LockScreenService;
import au.jallemex.app.view.BottomNavigation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The contractor's home screen: the status, and one calendar day's bookings, estimates and
 * unavailable periods, with the previous and next day a tap away.
 */
public class ContractorDashBoardNew extends BaseActivity implements View.OnClickListener {
    public static final int ACCEPT_DECLINE_ALARM_ID = 100;
    // A booking in this status waits for the contractor to accept or decline it.
    public static final String STATUS_AWAITING_ANSWER = "Pending";

    private TextView tvStatus, tvDate;
    private RecyclerView rvBookings;
    private BottomNavigation bottomActionBar;
    private final Calendar day = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contractor_dashboard);
        tvStatus = findViewById(R.id.tv_status);
        tvDate = findViewById(R.id.tv_date);
        rvBookings = findViewById(R.id.rv_bookings);
        rvBookings.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.tv_prev_day).setOnClickListener(this);
        findViewById(R.id.tv_next_day).setOnClickListener(this);
        findViewById(R.id.tv_profile).setOnClickListener(this);
        bottomActionBar = findViewById(R.id.bottom_nav);
        onRefresh();
        // The leave-now reminders of today's visits are set whenever the home screen opens.
        prepareLeaveNowAlarms();
        if (getIntent().getBooleanExtra("from_alarm_screen", false))
            answerLeaveNowAlert(getIntent().getIntExtra("type", 0), getIntent().getIntExtra("booking_id", 0),
                    getIntent().getIntExtra("visit_id", 0), getIntent().getIntExtra("is_base", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        onRefresh();
        bottomActionBar.setSelectedItem();
    }

    /**
     * The leave-now alert's button (LockScreenService): 1 leave now confirms the attendance and
     * opens the booking, 2 running late tells the office, 3 no longer attending opens the booking,
     * where its status is changed.
     */
    private void answerLeaveNowAlert(final int type, final int bookingId, final int visitId, final int isBase) {
        if (type == 1 || type == 3) {
            Intent intent = new Intent(this, BookingDetailesActivityNew.class);
            intent.putExtra("bookingID", bookingId);
            startActivity(intent);
        }
        if (type == 1 || type == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (type == 1) {
                        RequestWrapper.confirmAttendance(bookingId, visitId, isBase);
                        return;
                    }
                    MsgResponse response = RequestWrapper.notifyAdminContractorLateForJob(
                            MainApplication.getLoginUser().getAccess_token(), bookingId, visitId, isBase);
                    if (response != null)
                        MsgWrapper.showMessage(getString(R.string.running_late), response.getMsg());
                }
            }).start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_prev_day:
                day.add(Calendar.DAY_OF_MONTH, -1);
                onRefresh();
                break;
            case R.id.tv_next_day:
                day.add(Calendar.DAY_OF_MONTH, 1);
                onRefresh();
                break;
            case R.id.tv_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the signed-in contractor's status and the day's list again, in start-time order.
     */
    public void onRefresh() {
        if (MainApplication.getLoginUser() != null)
            tvStatus.setText(MainApplication.getLoginUser().getStatus());
        Date date = day.getTime();
        tvDate.setText(Utils.sdfDateView.format(date));
        List<BookingUnavailable> list = new ArrayList<>();
        list.addAll(Booking.getBookingsOfDay(date));
        list.addAll(Estimate.getEstimatesOfDay(date));
        list.addAll(Unavailable.getUnavailablesOfDay(date));
        Collections.sort(list, new Comparator<BookingUnavailable>() {
            @Override
            public int compare(BookingUnavailable a, BookingUnavailable b) {
                return startOf(a).compareTo(startOf(b));
            }
        });
        rvBookings.setAdapter(new CalendarBookingsListAdapter(this, list, date));
    }

    /**
     * When a row of the day starts: a booking's visit start, an estimate's creation, an
     * unavailable period's start.
     */
    private static Date startOf(BookingUnavailable item) {
        if (item.isBooking())
            return ((BookingDashboard) item).getStart_date();
        if (item.isEstimate())
            return ((Estimate) item).getCreated();
        return ((Unavailable) item).getStartDate();
    }

    /**
     * While bookings wait for the contractor's answer, a reminder goes off in half an hour; so
     * does one for each booking awaiting an update (named by its id).
     */
    public static void prepareAcceptDeclineAlarm() {
        Context context = MainApplication.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ACCEPT_DECLINE_ALARM_ID,
                new Intent(context, AwaitingUpdateBookingAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        for (Booking booking : Booking.getAll()) {
            if (STATUS_AWAITING_ANSWER.equals(booking.getStatus()))
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30 * 60 * 1000, pendingIntent);
            else if (context.getString(R.string.booking_stauts_captial_letters_awaiting_update).equalsIgnoreCase(booking.getStatus()))
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30 * 60 * 1000,
                        AwaitingUpdateBookingAlarmReceiver.getAlarmIntent(context, booking.getId(), booking.getBooking_num()));
        }
    }

    /**
     * For each of today's visits the contractor has not yet arrived at, the leave-now alert
     * (LockScreenService) goes off ten minutes before the drive to it must start.
     */
    public static void prepareLeaveNowAlarms() {
        Context context = MainApplication.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (Booking booking : Booking.getAll()) {
            if (booking.getBookingMultipleDays() == null)
                continue;
            for (BookingMultipleDays visit : booking.getBookingMultipleDays()) {
                if (visit.getDateStart() == null || visit.getScheduled_visit_job_status() >= 3
                        || visit.getDateStart().getTime() < System.currentTimeMillis()
                        || !Utils.sdfDateToSend.format(visit.getDateStart()).equals(Utils.sdfDateToSend.format(new Date())))
                    continue;
                long alarmTime = visit.getDateStart().getTime() - (booking.getRealTravelTime() + 10) * 60 * 1000L;
                Intent intent = new Intent(context, LockScreenService.class);
                intent.putExtra("booking_id", booking.getId());
                intent.putExtra("visit_id", visit.getId());
                intent.putExtra("is_base", visit.is_base() ? 1 : 0);
                intent.putExtra("alarm_time", alarmTime);
                PendingIntent pendingIntent = PendingIntent.getForegroundService(context, visit.getId(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, Math.max(alarmTime, System.currentTimeMillis()), pendingIntent);
            }
        }
    }

    /**
     * For each of today's visits the contractor has arrived at, a reminder to start the job
     * goes off at the visit's start.
     */
    public static void prepareStartJobAlarm() {
        Context context = MainApplication.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (Booking booking : Booking.getAll()) {
            if (booking.getBookingMultipleDays() == null)
                continue;
            for (BookingMultipleDays visit : booking.getBookingMultipleDays()) {
                if (visit.getDateStart() != null && visit.getScheduled_visit_job_status() == 3
                        && Utils.sdfDateToSend.format(visit.getDateStart()).equals(Utils.sdfDateToSend.format(new Date()))) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, Math.max(visit.getDateStart().getTime(), System.currentTimeMillis()),
                            ArrivedJobAlarmReceiver.getAlarmIntent(context, booking.getId(), booking.getBooking_num()));
                }
            }
        }
    }

    /**
     * For each of today's started visits, the reminder to finish the job goes off at the visit's
     * end.
     */
    public static void prepareFinishJobAlarm() {
        for (Booking booking : Booking.getAll()) {
            if (booking.getBookingMultipleDays() == null)
                continue;
            for (BookingMultipleDays visit : booking.getBookingMultipleDays()) {
                if (visit.getDateStart() != null && visit.getScheduled_visit_job_status() == 4
                        && DateUtils.isToday(visit.getDateStart().getTime()))
                    new FinishJobAlarmReceiver().setAlarm(MainApplication.getContext(), true, 0, booking.getId(), visit);
            }
        }
    }
}
