/*
 * Shows a full-screen alarm overlay over the lock screen that tells a contractor to leave for a
 * booking visit, plays the default alarm sound and keeps the service in the foreground with a
 * notification. onStartCommand saves the booking, visit and base values to shared preferences and
 * registers a screen-state receiver. showDialog reads those values back and loads the visit, then
 * takes one of two paths: if the visit is already too close, it reports the contractor as late
 * (through RequestWrapper when online, into local tables when offline) and stops the lock screen;
 * otherwise it builds the overlay, whose three buttons open the dashboard with a chosen action.
 * Screen-off and unlock broadcasts silence and remove the overlay, screen-on brings it back, and a
 * one-second timer tears everything down after 90 ticks. The ids, timer, task, media player and
 * shown flag are static, so every instance shares them, as do the listeners, the receiver and the
 * background threads that read them.
 */
package au.jallemex.app.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import au.jallemex.app.R;
import au.jallemex.app.Utils.LocaleManager;
import au.jallemex.app.Utils.NotificationUtils;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.Location.LegsResponse;
import au.jallemex.app.api.respone.Location.LocationResponse;
import au.jallemex.app.api.respone.Location.RoutesResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingAttendancee;
import au.jallemex.app.db.table.BookingDashboard;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.BookingTodayScheduledVisitJobStatus;
import au.jallemex.app.db.table.SmsJobStatus;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.nlopez.smartlocation.SmartLocation;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Started-only service; each start command first removes any overlay still shown, then shows one
 * for the visit named in the intent.
 */
public class LockScreenService extends Service
{
    /**
     * Also set as the overlay view's tag.
     */
    private static final String TAG = LockScreenService.class.getSimpleName();

    /**
     * Number of one-second timer ticks before the overlay closes itself and the service stops.
     */
    final int INTERVAL_SECONDS = 90;

    /**
     * Open animation, started on the overlay view just before the view is added to the window.
     */
    Animation mAnimation;
    WindowManager mWindowManager;
    /**
     * Inflated overlay; null whenever nothing is attached, which lets hideDialog run more than
     * once with no effect after the first call.
     */
    View mView;
    /**
     * Static player shared by all instances; playSound releases any earlier one before making a
     * new one, and stopSound releases it and sets it to null.
     */
    private static MediaPlayer mMediaPlayer;

    /**
     * Tick counter, reset to 0 on each display and incremented on the main thread once per second
     * by the timer task.
     */
    int sec;
    /**
     * Static so stopTimer can cancel it from any path; it is nulled after cancel because a
     * cancelled Timer cannot schedule again, and showDialog then creates a fresh one.
     */
    static Timer timer;
    /**
     * While this is non-null, showDialog schedules no second task.
     */
    static TimerTask task;

    /**
     * Static ids of the visit being alerted; the click listeners read them at tap time, and
     * showDialog and getDistanceAndDurationFromGoogle overwrite them from shared preferences.
     */
    static int booking_id;
    static int visit_id;
    /**
     * 1 marks a base visit; the late report then sends visit id 0 and a true base flag.
     */
    static int is_base;

    /**
     * True while the overlay should be up; the screen-on receiver shows it again only when this is
     * false, and hideDialog and Stop clear it.
     */
    static boolean isShown;

    /**
     * Alarm time in milliseconds, defaulting to now; it is only persisted along with the ids and
     * read back.
     */
    long alarm_time;

    /**
     * Overlay text (prefix, address, suffix) built in showDialog and reused as the notification's
     * text and big text.
     */
    String address;

    /**
     * Used both as the PendingIntent request code and as the foreground notification id.
     */
    final int NOTIFICATION_ID = NotificationUtils.LOCK_SCREEN_NOTIFICATION_ID;

    @Override
    protected void attachBaseContext(Context base)
    {
        // Resources resolved through this service, such as the overlay and notification strings,
        // come from the context LocaleManager.setLocale returns.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i(TAG, "onStartCommand");
        // With a null intent nothing is stored, registered or shown, and only the default start
        // result is returned.
        if (intent != null)
        {
            // Defaults when an extra is absent: booking -1, visit 0, base 1, alarm time now.
            booking_id = intent.getIntExtra("booking_id", -1);
            visit_id = intent.getIntExtra("visit_id", 0);
            is_base = intent.getIntExtra("is_base", 1);
            alarm_time = intent.getLongExtra("alarm_time", (new Date()).getTime());

            // Persisted before showDialog runs, because showDialog takes its ids from the
            // "lock_screen_arrive_now" preferences rather than from these fields.
            SharedPreferenceConstant.setSharedPreferenceLockScreenArriveNow(LockScreenService.this, booking_id, visit_id, is_base, alarm_time);

            // Registered before the overlay is shown, so screen-off and unlock broadcasts can
            // remove it.
            registerOverlayReceiver();

            showDialog();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressLint({"InflateParams", "SetTextI18n", "ClickableViewAccessibility"})
    private void showDialog()
    {
        try
        {
            Log.i(TAG, "showDialog");
            // Removes any overlay still attached, so a repeated start does not stack two views in
            // the window.
            hideDialog();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Set before the visit lookup, so it stays true even on the late-report path, which
        // returns without adding a view.
        isShown = true;
        try
        {
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            // Inflated fresh on every call, so the booking number appended below is added to the
            // layout's own label text only once.
            mView = View.inflate(getApplicationContext(), R.layout.fragment_lock_screen, null);

            mView.setTag(TAG);

            TextView tvAddress = mView.findViewById(R.id.tv_address);
            TextView tvTime = mView.findViewById(R.id.tv_time);
            TextView nextBookingNum = mView.findViewById(R.id.nextBokNum);

            TextView tvLeaveNow = mView.findViewById(R.id.tv_leave_now);
            TextView tvRunningLate = mView.findViewById(R.id.tv_running_late);
            TextView tvNoLongerAttending = mView.findViewById(R.id.tv_no_longer_attending);

            // The ids read here replace whatever the fields held, with the same defaults as in
            // onStartCommand.
            SharedPreferences sharedPreferences = getSharedPreferences("lock_screen_arrive_now", Context.MODE_PRIVATE);
            booking_id = sharedPreferences.getInt("booking_id", -1);
            visit_id = sharedPreferences.getInt("visit_id", 0);
            is_base = sharedPreferences.getInt("is_base", 1);
            alarm_time = sharedPreferences.getLong("alarm_time", (new Date()).getTime());

            Date now = new Date();

            // Looked up by booking, visit and base flag; null means the visit no longer exists
            // locally.
            final BookingDashboard bookingDashboard = BookingDashboard.getBookingDashboardByBookingVisitId(booking_id, visit_id, is_base);

            if (bookingDashboard == null)
            {
                // Same teardown as the setup failure path: stop the lock screen, unregister the
                // receiver (which also silences and removes the overlay), leave the foreground and
                // stop.
                NotificationUtils.stopLockScreen(true);
                unregisterOverlayReceiver();
                stopForeground(true);
                stopSelf();
                return;
            }

            // Shared formatter; its time zone is reset to the device default before it formats the
            // visit start time.
            Utils.sdfTime24hours.setTimeZone(TimeZone.getDefault());
            nextBookingNum.setText(nextBookingNum.getText() + "  " + bookingDashboard.getBooking().getBooking_num());
            tvTime.setText(Utils.sdfTime24hours.format(bookingDashboard.getStart_date()));

            StringBuilder address = new StringBuilder();

            // Virtual bookings hide the address label, and the address field is not rebuilt for
            // them.
            if (bookingDashboard.getBooking().getBusiness_type() != null && bookingDashboard.getBooking().getBusiness_type() == Booking.BusinessType.virtual)
            {
                tvAddress.setVisibility(View.GONE);
            }
            else
            {
                tvAddress.setVisibility(View.VISIBLE);

                // Each part is appended only when it is non-null and not blank after trimming,
                // each with its own separator. For example, unit "3", number "12", street "Main
                // St", suburb "Carlton", postcode "3053" and state "VIC" give "3, 12 Main St
                // \nCarlton 3053 VIC ", so the street line ends before the suburb.
                if (bookingDashboard.getBooking().getUnit_lot_number() != null && !bookingDashboard.getBooking().getUnit_lot_number().trim().equalsIgnoreCase(""))
                {
                    address.append(bookingDashboard.getBooking().getUnit_lot_number());
                    address.append(", ");
                }
                if (bookingDashboard.getBooking().getStreet_number() != null && !bookingDashboard.getBooking().getStreet_number().trim().equalsIgnoreCase(""))
                {
                    address.append(bookingDashboard.getBooking().getStreet_number());
                    address.append(" ");
                }
                if (bookingDashboard.getBooking().getStreet_address() != null && !bookingDashboard.getBooking().getStreet_address().trim().equalsIgnoreCase(""))
                {
                    address.append(bookingDashboard.getBooking().getStreet_address());
                    address.append(" " + "\n");
                }
                if (bookingDashboard.getBooking().getSuburb() != null && !bookingDashboard.getBooking().getSuburb().trim().equalsIgnoreCase(""))
                {
                    address.append(bookingDashboard.getBooking().getSuburb());
                    address.append(" ");
                }
                if (bookingDashboard.getBooking().getPostcode() != null && !bookingDashboard.getBooking().getPostcode().trim().equalsIgnoreCase(""))
                {
                    address.append(bookingDashboard.getBooking().getPostcode());
                    address.append(" ");
                }
                if (bookingDashboard.getBooking().getState() != null && !bookingDashboard.getBooking().getState().trim().equalsIgnoreCase(""))
                {
                    address.append(bookingDashboard.getBooking().getState());
                    address.append(" ");
                }

                // Wrapped between two strings resolved through the application context.
                this.address = MainApplication.getContext().getResources().getString(R.string.base_on_your_location)
                        + address.toString()
                        + MainApplication.getContext().getResources().getString(R.string.to_arrive_on_time);
                tvAddress.setText(this.address);
            }

            // Puts the service in the foreground here, before the lateness check, so this happens
            // both when the overlay shows and when the visit is reported late.
            showNotification();

            // The lateness window is the booking duration multiplied by 1000 to compare with
            // millisecond times, or one hour when the duration is zero or negative, then scaled by
            // 0.75. A duration of 7200 gives 7,200,000, then 5,400,000 ms (90 min); the default
            // gives 2,700,000 ms (45 min).
            double bookingDuration;
            if (bookingDashboard.getBooking().getBooking_duration() > 0)
            {
                // The cast to long drops any fraction before the 0.75 scaling.
                bookingDuration = (long) (bookingDashboard.getBooking().getBooking_duration() * 1000);
            }
            else
            {
                bookingDuration = 60 * 60 * 1000;
            }
            bookingDuration = bookingDuration * .75;
            // Threshold is the visit's start minus the window; with a 10:00 start and the default
            // 45-minute window it is 9:15.
            long startDateInMillisecond = bookingDashboard.getBookingMultipleDays().getDateStart().getTime() - (long) bookingDuration;
            // Past the threshold, no overlay is shown; the visit is reported late in the
            // background and the lock screen is stopped.
            if (now.getTime() > startDateInMillisecond)
            {
                Log.i(TAG, "notify the admin so they can assign job to others or take an action");

                // The report is only made with a logged-in user; without one, the lock screen is
                // only stopped.
                if (MainApplication.getLoginUser() != null)
                {
                    // Network and database work runs off the calling thread; the runnable captures
                    // bookingDashboard and now.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Online, the report goes to the server; offline, it is written
                                // into local tables instead.
                                if (MainApplication.isConnected)
                                {
                                    // notify_admins "1" means the admins were already told, so
                                    // nothing is sent. The flag is set only after a successful
                                    // reply below, so a failed call leaves the report to a later
                                    // alarm.
                                    if (!bookingDashboard.getBookingMultipleDays().isNotify_admins().equalsIgnoreCase("1"))
                                    {
                                        int _visit_id = visit_id;
                                        boolean is_base_ = false;

                                        // For a base visit the status request gets visit id 0 and
                                        // a true flag; the admin call still receives the int
                                        // is_base.
                                        if (is_base == 1)
                                        {
                                            is_base_ = true;
                                            _visit_id = 0;
                                        }
                                        // The admin notification is sent first, but its result is
                                        // only checked after the status report, so the status
                                        // report runs whatever this returns.
                                        MsgResponse msgResponse = RequestWrapper.notifyAdminContractorLateForJob(
                                                MainApplication.getLoginUser().getAccess_token(),
                                                booking_id, _visit_id, is_base);

                                        try
                                        {
                                            // Coordinates stay 0,0 when there is no last known
                                            // location.
                                            double lat = 0, lon = 0;

                                            Location location = SmartLocation.with(MainApplication.getContext()).location().getLastLocation();
                                            if (location != null)
                                            {
                                                lat = location.getLatitude();
                                                lon = location.getLongitude();
                                            }

                                            // The current time in 12-hour form is sent and stored
                                            // as the estimated arrival.
                                            String todayScheduledVisitEstimateTimeArrival = Utils.sdfTime12Hours.format(now.getTime());

                                            // Status code 6 here is the same value written locally
                                            // below and in the offline branch.
                                            MsgTypeResponse response = RequestWrapper.getTodayScheduledVisitJobStatus(6,
                                                    is_base_,
                                                    _visit_id,
                                                    booking_id,
                                                    Utils.sdfDateTimeToSend.format(Calendar.getInstance().getTime()),
                                                    lat,
                                                    lon,
                                                    new JSONArray(), null,
                                                    todayScheduledVisitEstimateTimeArrival,
                                                    1, "");

                                            // Local tables change only when the server answers
                                            // with the success type.
                                            if (response != null && response.getType() != null && response.getType() == Utils.MessageType.success)
                                            {
                                                // A base visit updates both the Booking row and the
                                                // visit row; any other visit updates only the visit
                                                // row.
                                                if (bookingDashboard.getBookingMultipleDays().is_base())
                                                {
                                                    Booking.updateTodayScheduledVisitJobStatus(6,
                                                            bookingDashboard.getBookingMultipleDays().getBooking().getId(),
                                                            now);

                                                    Booking.updateTodayScheduledVisitEstimateTimeArrival(bookingDashboard.getBookingMultipleDays().getBooking().getId(),
                                                            todayScheduledVisitEstimateTimeArrival);

                                                    BookingMultipleDays.updateTodayScheduledVisitJobStatus(6,
                                                            bookingDashboard.getBookingMultipleDays().getId(),
                                                            now,
                                                            bookingDashboard.getBookingMultipleDays().getBooking().getId(),
                                                            bookingDashboard.getBookingMultipleDays().is_base());

                                                    BookingMultipleDays.updateTodayScheduledVisitEstimateTimeToArrive(bookingDashboard.getBookingMultipleDays().getId(),
                                                            todayScheduledVisitEstimateTimeArrival,
                                                            bookingDashboard.getBooking().getId(),
                                                            bookingDashboard.getBookingMultipleDays().is_base());
                                                }
                                                else
                                                {
                                                    BookingMultipleDays.updateTodayScheduledVisitJobStatus(6,
                                                            bookingDashboard.getBookingMultipleDays().getId(),
                                                            now,
                                                            bookingDashboard.getBookingMultipleDays().getBooking().getId(),
                                                            bookingDashboard.getBookingMultipleDays().is_base());

                                                    BookingMultipleDays.updateTodayScheduledVisitEstimateTimeToArrive(bookingDashboard.getBookingMultipleDays().getId(),
                                                            todayScheduledVisitEstimateTimeArrival,
                                                            bookingDashboard.getBooking().getId(),
                                                            bookingDashboard.getBookingMultipleDays().is_base());
                                                }
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            // A failure in the status report or local update is
                                            // logged and does not stop the admin-notification
                                            // result from being handled.
                                            e.printStackTrace();
                                        }

                                        if (msgResponse != null && msgResponse.getType() != null)
                                        {
                                            switch (msgResponse.getType())
                                            {
                                                case success:
                                                    // Marked both in memory and in the database, so
                                                    // later alarms for this visit skip the admin call.
                                                    bookingDashboard.getBookingMultipleDays().setNotify_admins("1");

                                                    BookingMultipleDays.updateIsNotifyAdminForVisit(booking_id, visit_id, is_base_);
                                                    break;
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // Offline, GPSTracker supplies the coordinates stored with the
                                    // local records.
                                    GPSTracker gpsTracker = new GPSTracker(MainApplication.getContext());

                                    Calendar calendar = Calendar.getInstance();

                                    String todayScheduledVisitEstimateTimeArrival = Utils.sdfTime12Hours.format(calendar.getTime());

                                    // Saved locally in place of the network status call, with the
                                    // same code 6 and a 12-hour arrival time.
                                    BookingTodayScheduledVisitJobStatus.saveBookingTodayScheduledVisitJobStatus(6,
                                            bookingDashboard.getBookingMultipleDays().is_base(),
                                            bookingDashboard.getBookingMultipleDays().getId(),
                                            bookingDashboard.getBooking().getId(),
                                            Calendar.getInstance().getTime(), gpsTracker.getLatitude(), gpsTracker.getLongitude(),
                                            null,
                                            todayScheduledVisitEstimateTimeArrival,
                                            1);

                                    // Only a base visit also sets the status and time on the
                                    // Booking; both paths set the visit's status, time,
                                    // coordinates and notify_admins "1", then save it.
                                    if (bookingDashboard.getBookingMultipleDays().is_base())
                                    {
                                        bookingDashboard.getBooking().setScheduled_visit_job_status(6);
                                        bookingDashboard.getBooking().setJob_status_time(calendar.getTime());

                                        bookingDashboard.getBookingMultipleDays().setJob_status_time(calendar.getTime());
                                        bookingDashboard.getBookingMultipleDays().setScheduled_visit_job_status(6);
                                        bookingDashboard.getBookingMultipleDays().setVisit_latitude(gpsTracker.getLatitude());
                                        bookingDashboard.getBookingMultipleDays().setVisit_longitude(gpsTracker.getLongitude());
                                        bookingDashboard.getBookingMultipleDays().setNotify_admins("1");
                                        BookingMultipleDays.createOrupdateDate(bookingDashboard.getBookingMultipleDays());

                                    }
                                    else
                                    {
                                        bookingDashboard.getBookingMultipleDays().setScheduled_visit_job_status(6);
                                        bookingDashboard.getBookingMultipleDays().setJob_status_time(calendar.getTime());
                                        bookingDashboard.getBookingMultipleDays().setVisit_latitude(gpsTracker.getLatitude());
                                        bookingDashboard.getBookingMultipleDays().setVisit_longitude(gpsTracker.getLongitude());
                                        bookingDashboard.getBookingMultipleDays().setNotify_admins("1");
                                        BookingMultipleDays.createOrupdateDate(bookingDashboard.getBookingMultipleDays());
                                    }

                                    // After the visit is saved, the booking is saved, and a
                                    // "running late" SMS job status record is written.
                                    bookingDashboard.getBooking().updateBooking();

                                    SmsJobStatus.saveSmsJobStatus(bookingDashboard.getBooking().getId(),
                                            calendar.getTime(),
                                            "running late",
                                            bookingDashboard.getBookingMultipleDays().is_base(),
                                            bookingDashboard.getBookingMultipleDays().getId());
                                }
                            }
                            catch (Exception e)
                            {
                                // Any failure in the background work is only logged.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                // Stops the lock screen and returns, so the buttons, sound, window and timer below
                // are never set up on this path.
                NotificationUtils.stopLockScreen(true);
                return;
            }

            // Each button first silences the alarm and cancels the countdown. It then opens the
            // dashboard in a new, cleared task with type 1, 2 or 3 and the visit ids, removes the
            // overlay and stops the lock screen with false.
            tvLeaveNow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Stop runs before the activity starts, so the sound ends as soon as the
                    // button is tapped.
                    Stop();

                    Intent i = new Intent(LockScreenService.this, ContractorDashBoardNew.class);
                    i.putExtra("type", 1);
                    i.putExtra("booking_id", booking_id);
                    i.putExtra("visit_id", visit_id);
                    i.putExtra("is_base", is_base);
                    i.putExtra("from_alarm_screen", true);
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                    // context.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getApplicationContext().startActivity(i);

                    hideDialog();

                    NotificationUtils.stopLockScreen(false);
                }
            });

            // Same steps as the first button, with type 2.
            tvRunningLate.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Stop();

                    Intent i = new Intent(LockScreenService.this, ContractorDashBoardNew.class);
                    i.putExtra("type", 2);
                    i.putExtra("booking_id", booking_id);
                    i.putExtra("visit_id", visit_id);
                    i.putExtra("is_base", is_base);
                    i.putExtra("from_alarm_screen", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getApplicationContext().startActivity(i);

                    hideDialog();

                    NotificationUtils.stopLockScreen(false);
                }
            });

            // Same steps as the first button, with type 3.
            tvNoLongerAttending.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Stop();

                    Intent i = new Intent(LockScreenService.this, ContractorDashBoardNew.class);
                    i.putExtra("type", 3);
                    i.putExtra("booking_id", booking_id);
                    i.putExtra("visit_id", visit_id);
                    i.putExtra("is_base", is_base);
                    i.putExtra("from_alarm_screen", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getApplicationContext().startActivity(i);

                    hideDialog();

                    NotificationUtils.stopLockScreen(false);
                }
            });

            // The sound starts before the window is added; it plays only when the alarm volume is
            // above zero.
            playSound(this, getAlarmUri());

            WindowManager.LayoutParams params;
            // From Android O on, app overlays must use TYPE_APPLICATION_OVERLAY; older versions
            // use TYPE_TOAST with explicit x and y of 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        PixelFormat.RGBA_8888);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        0,
                        0,
                        WindowManager.LayoutParams.TYPE_TOAST,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        PixelFormat.RGBA_8888);
            }
            else
            {
                // Before KitKat, FLAG_TRANSLUCENT_STATUS is left out because it was added in API
                // 19.
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        0,
                        0,
                        WindowManager.LayoutParams.TYPE_TOAST,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                        PixelFormat.RGBA_8888);
            }

            params.gravity = Gravity.CENTER;

            mView.setVisibility(View.VISIBLE);

            mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.activity_open_enter);

            // The animation is set on the view before it is added, so it runs as the overlay
            // appears.
            mView.startAnimation(mAnimation);
            mWindowManager.addView(mView, params);

            // Reset on every display, so an already running task counts its 90 ticks again from
            // here.
            sec = 0;

            // A timer is created only when none exists, since stopTimer nulls it after cancelling.
            if (timer == null)
            {
                timer = new Timer();
            }

            // While a task is already scheduled, no second one is added.
            if (task == null)
            {
                task = new TimerTask()
                {
                    public void run()
                    {
                        // TimerTask runs on the timer's own thread; each tick posts to the main
                        // looper, so the counter and the view teardown run on the main thread.
                        Handler handler = new Handler(MainApplication.getContext().getMainLooper());
                        handler.post(new Runnable()
                        {
                            public void run()
                            {
                                sec++;
                                // With a first run at delay 0 and one run per second, sec reaches
                                // 1 at 0 s and 90 at about 89 s; then the alarm stops, the overlay
                                // goes and the service stops.
                                if (sec == INTERVAL_SECONDS)
                                {
                                    Stop();
                                    hideDialog();
                                    stopForeground(true);
                                    stopSelf();
                                }
                            }
                        });
                    }
                };
                // First run immediately, then every 1000 ms at a fixed rate.
                timer.scheduleAtFixedRate(task, 0, 1000);
            }
        }
        catch (Exception e)
        {
            // Any setup failure gets the same teardown as a missing visit.
            e.printStackTrace();

            NotificationUtils.stopLockScreen(true);
            unregisterOverlayReceiver();
            stopForeground(true);
            stopSelf();
        }
    }

    private void hideDialog()
    {
        // Clears the shown flag even when there is no view to remove.
        isShown = false;
        try
        {
            // The view is nulled after removal, so later calls do nothing; a removeView failure is
            // only logged.
            if (mView != null && mWindowManager != null)
            {
                mWindowManager.removeView(mView);
                mView = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void showNotification()
    {
        try
        {
            // Tapping the notification opens the dashboard with no extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID,
                    new Intent(this, ContractorDashBoardNew.class),
                    0);

            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);

            // The channel id comes from NotificationUtils.createNotificationChannel.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                    this, NotificationUtils.createNotificationChannel(this));

            // Ongoing, with the address as big text, so the multi-line address shows in full when
            // expanded.
            notificationBuilder
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(address)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(largeIcon)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setGroup("Alarm")
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(address))
                    .setOngoing(true);

            // Uses the same id each time, so a repeated call replaces the notification; failures
            // are sent to Crashlytics and logged.
            startForeground(NOTIFICATION_ID, notificationBuilder.build());
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "onDestroy");

        // Unregistering also stops the sound and timer and removes the overlay.
        unregisterOverlayReceiver();

        stopForeground(true);
        stopSelf();

        super.onDestroy();
    }

    private void registerOverlayReceiver()
    {
        try
        {
            Log.i(TAG, "registerOverlayReceiver");
            IntentFilter screenFilter = new IntentFilter();
            // Screen on, screen off and user present (unlock) are the only actions the receiver
            // handles.
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(overlayReceiver, screenFilter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Created when the service is constructed, so registerOverlayReceiver always has a receiver to
     * register.
     */
    private BroadcastReceiver overlayReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            Log.d(TAG, "[onReceive]" + action);

            Log.i(TAG, "BroadcastReceiver");

            // A null or empty action is ignored.
            if (action != null && !action.equalsIgnoreCase(""))
            {
                switch (action)
                {
                    // Screen on shows the overlay again only if it is not up; showDialog rereads
                    // the ids and may instead report the visit late and stop.
                    case Intent.ACTION_SCREEN_ON:

                        if (!isShown)
                        {
                            showDialog();
                        }

                        Log.i(TAG, "ACTION_SCREEN_ON");
                        break;
                    // Screen off silences and removes the overlay and clears isShown, so the next
                    // screen-on shows it again.
                    case Intent.ACTION_SCREEN_OFF:
                        Stop();
                        hideDialog();
                        Log.i(TAG, "ACTION_SCREEN_OFF");
                        break;
                    // Unlocking does the same, so the overlay goes once the user is in, and the
                    // next screen-on while registered brings it back.
                    case Intent.ACTION_USER_PRESENT:
                        Stop();
                        hideDialog();
                        Log.i(TAG, "ACTION_USER_PRESENT");
                        break;
                }
            }
        }
    };

    private void unregisterOverlayReceiver()
    {
        try
        {
            // Stop and hideDialog run before unregistering, so the teardown is done even when
            // unregisterReceiver throws, as it does for a receiver that is not registered.
            Stop();
            hideDialog();
            unregisterReceiver(overlayReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void stopTimer()
    {
        // Both are cancelled and nulled, so the next display creates a new timer and task.
        if (task != null)
        {
            task.cancel();
            task = null;
        }
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    private void stopSound()
    {
        try
        {
            // Stopped and released to free the player, then nulled so stopSound and playSound can
            // run again.
            if (null != mMediaPlayer)
            {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void playSound(Context context, Uri alert)
    {
        // Any previous player is released before it is replaced. Only one still playing is
        // stopped first.
        if (mMediaPlayer != null)
        {
            if (mMediaPlayer.isPlaying())
            {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        try
        {
            mMediaPlayer.setDataSource(context, alert);
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // Plays on the alarm stream only when its volume is non-zero; when it is muted, the
            // player keeps only its data source until the next release. prepare() blocks until the
            // player is ready.
            if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
            {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        }
        catch (IOException e)
        {
            // If setDataSource or prepare throws, no sound plays, but the overlay is still shown.
            System.out.println("OOPS");
        }
    }

    private Uri getAlarmUri()
    {
        // Falls back from the default alarm to the notification sound, then to the ringtone; it
        // can still return null if none of the three is set.
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (alert == null)
        {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (alert == null)
            {
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        return alert;
    }

    /**
     * Silences the alarm and cancels the countdown, but leaves the view attached, so callers pair
     * it with hideDialog. Each step has its own try, so a failure in one does not skip the other.
     */
    private void Stop()
    {
        isShown = false;
        try
        {
            stopSound();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            stopTimer();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //to refresh real travel time and check if the calculation should be done
    private void getDistanceAndDurationFromGoogle()
    {
        // The route request and database lookup run on a new background thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The ids are reread from the same preferences showDialog uses.
                SharedPreferences sharedPreferences = getSharedPreferences("lock_screen_arrive_now", Context.MODE_PRIVATE);
                booking_id = sharedPreferences.getInt("booking_id", -1);
                visit_id = sharedPreferences.getInt("visit_id", 0);
                is_base = sharedPreferences.getInt("is_base", 1);

                final BookingDashboard bookingDashboard = BookingDashboard.getBookingDashboardByBookingVisitId(booking_id, visit_id, is_base);

                // Nothing happens unless the visit exists and already has a non-zero real travel
                // time stored.
                if (bookingDashboard != null && bookingDashboard.getBooking().getRealTravelTime() != 0)
                {
                    Utils.sdfTime24hours.setTimeZone(TimeZone.getDefault());

                    // The origin stays 0,0 when there is no last known location.
                    Location location = SmartLocation.with(MainApplication.getContext()).location().getLastLocation();
                    double lat = 0, lon = 0;
                    if (location != null)
                    {
                        lat = location.getLatitude();
                        lon = location.getLongitude();
                    }

                    // Car route from the current position to the booking's coordinates.
                    LocationResponse locationResponse = RequestWrapper.getDistanceAndDurationFromGoogle(lat,
                            lon,
                            bookingDashboard.getBooking().getLat(),
                            bookingDashboard.getBooking().getLon(),
                            BookingAttendancee.CAR_MODE_STRING);

                    if (locationResponse != null && locationResponse.getRoutes() != null && !locationResponse.getRoutes().isEmpty())
                    {
                        // Only the first route and its first leg are used.
                        RoutesResponse routesResponse = locationResponse.getRoutes().get(0);
                        List<LegsResponse> legsResponses = routesResponse.getLegs();
                        if (legsResponses != null && !legsResponses.isEmpty())
                        {
                            LegsResponse legsResponse = legsResponses.get(0);

                            // The leg's duration value is divided by 60 and rounded up: 125 gives
                            // ceil(2.083) = 3 minutes.
                            int realTravelTime = (int) Math.ceil(legsResponse.getDuration().getValue() / 60.0);
                            // The new travel time is stored before the comparison, so the
                            // rescheduled alarms can use it.
                            Booking.updateRealTravelTime(bookingDashboard.getBooking().getId(), realTravelTime);
                            // today is now plus the travel time.
                            Calendar today = Calendar.getInstance();
                            today.setTimeZone(TimeZone.getDefault());
                            today.add(Calendar.MINUTE, realTravelTime);

                            long realTravelTimeLong = realTravelTime;//convert int to long
                            // The estimated start is the visit start minus the travel time (minutes,
                            // turned into ms) and a 10-minute margin (600,000 ms). It is compared
                            // with now plus the travel time.
                            long estimateStartTime = bookingDashboard.getBookingMultipleDays().getDateStart().getTime() - realTravelTimeLong * 60 * 1000 - (10 * 60 * 1000); //remove 10 minutes

                            // With a 10:00 visit and 25 minutes of travel, the estimate is 9:25.
                            // At 9:05, today is 9:30, so the alarm shows; at 8:50, today is 9:15,
                            // so the alarm is stopped and set again.
                            if (estimateStartTime <= today.getTimeInMillis())
                            {
                                Log.i(TAG, "run the alarm");
                                registerOverlayReceiver();
                                showDialog();
                            }
                            else
                            {
                                Log.i(TAG, "stop the alarm and run it again with the new real travel time");
                                Stop();
                                NotificationUtils.stopLockScreen(true);
                                // Leave-now alarms are rebuilt by the dashboard with the updated
                                // travel time.
                                ContractorDashBoardNew.prepareLeaveNowAlarms();
                            }

                        }
                        else
                        {
                            // With no leg in the route, the alarm is shown anyway.
                            Log.i(TAG, "run the alarm");
                            registerOverlayReceiver();
                            showDialog();
                        }
                    }
                    else
                    {
                        // With no routes or no response, the alarm is shown anyway.
                        Log.i(TAG, "run the alarm");
                        registerOverlayReceiver();
                        showDialog();
                    }
                }
            }
        }).start();
    }
}
