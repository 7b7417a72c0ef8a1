/*
 * Lets a customer move a booking visit, or an unsaved new booking, to another day and start hour,
 * then saves it on the server or hands the times back to the caller. newInstance and setData store
 * the inputs, onCreate turns them into calendars and date formats, and onCreateDialog wires the
 * views. Picking a day or tapping next-available runs getUnavailablesForDate on a background
 * thread, which queries the server. setUnAvailableHour and getAvailableHour turn the returned busy
 * periods into start hours for HoursAvailabilityAdapter, which reports a pick through selectTime.
 * utilStartDate, utilEndDate and selectedDate are shared by the UI callbacks and the background
 * threads, and checkExpiry gates every search and save.
 */
package au.jallemex.customer.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.newbooking.GetUnavailablesForDate;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.app.interfaces.SelectedTimeCallback;
import au.jallemex.customer.adapter.HoursAvailabilityAdapter;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.FormBody;

import org.joda.time.DateTime;

/**
 * Implements SelectedTimeCallback so the hours adapter can report a chosen slot back through
 * selectTime.
 */
public class RescheduleVisitDialog extends DialogFragment implements SelectedTimeCallback {

    private TextView tvCancelThing;
    private TextView tvOkThing;
    private RecyclerView rv_hours;
    private TextView tv_no_hours_availability;
    private TextView tv_next_available;
    private ProgressBar pb_get_data;
    private ProgressBar pb_load;
    private TextView tv_est_time;
    private TextView tv_title;
    private TextView tv_date;
    private TextView tv_est_duration;
    /**
     * Total estimated job length in hours, summed from the services. It sets how wide a free gap
     * must be, and it is also passed to the server query and the adapter.
     */
    Double jobTimeInterval;
    /**
     * Initial visit start handed in by setData; onCreate copies it into utilStartDate and nothing
     * else reads it.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Day being searched. It is set from the initial start, from the date picker or from the
     * server's next available day, and selectTime builds both calendars on it.
     */
    Date selectedDate;
    /**
     * Chosen visit start. selectTime replaces the object, the date picker edits it in place, and
     * changeBookingTime and onEdit read it.
     */
    private Calendar utilStartDate;
    private Calendar utilEndDate;
    /**
     * Last day a visit may start. It is the booking's created date plus its expiry days, else the
     * new booking's package expiry, else the moment it was built; checkExpiry reads it.
     */
    Calendar package_expiry_date;
    /**
     * Visit length in minutes, used only when a new day is picked to place the end after the
     * start.
     */
    private int total_mins;
    /**
     * Stays 0 unless a booking was passed in, so a non-zero value also means booking is not null.
     * A value of 0 selects the new-booking path that reads CustomerUtils.newBooking.
     */
    private int bookingID;
    private int customerID;
    /**
     * Sent as multipleDay_id by changeBookingTime when is_base is false.
     */
    private int id_bookingDate;
    /**
     * Passed back unchanged to onEdit so the caller can tell which visit was edited.
     */
    private int index;
    private boolean is_base;
    private String access_token;
    SimpleDateFormat sdfDateFormat;
    SimpleDateFormat sdfTimeFormat;
    SimpleDateFormat sdfDateTimeFormat;
    Booking booking;
    /**
     * Holds the last server message from changeBookingTime; being static, it is shared by every
     * instance.
     */
    public static String message = "";
    private LinearLayout ll_spinner_date;

    /**
     * Working list of busy periods in quarter-encoded hours. getAvailableHour clears and rebuilds
     * it on each call, which is why that method is synchronized.
     */
    List<UnavailablePeriod> unPeriods = new ArrayList<>();
    private HoursAvailabilityAdapter adapter;
    private RescheduleCallBack callBack;

    /**
     * The only path shown that supplies startDate and endDate, which onCreate needs before the
     * fragment is shown.
     */
    public static RescheduleVisitDialog newInstance(int index, Booking booking, Date startDate, Date endDate, int id_bookingDate, int total_mins, boolean is_base, RescheduleCallBack callBack) {
        RescheduleVisitDialog rescheduleVisitDialog = new RescheduleVisitDialog();
        rescheduleVisitDialog.setData(index, booking, startDate, endDate, id_bookingDate, total_mins, is_base, callBack);
        return rescheduleVisitDialog;
    }

    public void setData(int index, Booking booking, Date startDate, Date endDate, int id_bookingDate, int total_mins, boolean is_base, RescheduleCallBack callBack) {
        this.index = index;
        this.booking = booking;
        this.startDate = startDate;
        this.endDate = endDate;
        this.id_bookingDate = id_bookingDate;
        this.total_mins = total_mins;
        this.is_base = is_base;
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calendar.setTime throws on null, so startDate and endDate must already be set through
        // setData.
        utilStartDate = Calendar.getInstance();
        utilEndDate = Calendar.getInstance();
        utilStartDate.setTime(startDate);
        utilEndDate.setTime(endDate);
        // The access token and the user's date and time patterns come from the CUSTOMER_SETTING
        // preferences of the last activity; the date-time format joins the two patterns with a
        // space.
        SharedPreferences sp = MainApplication.sLastActivity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        access_token = sp.getString("access_code", "");
        String dateFormat = sp.getString("date_format", "");
        String timeFormat = sp.getString("time_format", "");
        sdfDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        sdfTimeFormat = new SimpleDateFormat(timeFormat, Locale.US);
        sdfDateTimeFormat = new SimpleDateFormat(dateFormat + " " + timeFormat, Locale.US);
        MainApplication.setDefaultTimeZone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DialogFragment creates the dialog through onCreateDialog before this runs, so getDialog
        // is available here. The view was already placed on the dialog window, so the super result
        // is returned as it is.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated here and set as the window content at the end of this method,
        // instead of being returned from onCreateView.
        View view = View.inflate(getActivity(), R.layout.dialog_reschedule_visit, null);
        ll_spinner_date = view.findViewById(R.id.ll_spinner_date);
        tv_date = view.findViewById(R.id.tv_date);
        tvCancelThing = view.findViewById(R.id.tv_cancel);
        tvOkThing = view.findViewById(R.id.tv_submit);
        pb_load = view.findViewById(R.id.pb_load);
        pb_get_data = view.findViewById(R.id.pb_get_data);
        tv_no_hours_availability = view.findViewById(R.id.tv_no_hours_availability);
        tv_next_available = view.findViewById(R.id.tv_next_available);
        rv_hours = view.findViewById(R.id.rv_hours);
        tv_est_time = view.findViewById(R.id.tv_est_time);
        tv_est_duration = view.findViewById(R.id.tv_est_duration);
        tv_title = view.findViewById(R.id.tv_title);

        final Dialog dialog = new Dialog(getActivity());
        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);

        // Hour slots scroll sideways in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_hours.setHasFixedSize(true);
        rv_hours.setLayoutManager(linearLayoutManager);
        // bookingID and customerID are filled only for an existing booking. A booking whose status
        // matches the to-schedule status string gets the schedule title.
        if (booking != null) {
            bookingID = booking.getId();
            customerID = booking.getCustomer().getId();
            if (booking.getStatus() != null && booking.getStatus().equalsIgnoreCase(
                    getString(R.string.untranslatable_statustabs_to_schedule))) {
                tv_title.setText(getString(R.string.schedule_booking));
            }
        }

        tv_date.setText(sdfDateFormat.format(utilStartDate.getTime()));

        // Must run after bookingID is set above, because getSumOfEstimatedHours picks its service
        // source from bookingID.
        jobTimeInterval = getSumOfEstimatedHours();
        setEstimateTime(jobTimeInterval);

        // selectTime takes a clock start but reads the end minutes as hundredths of an hour, so
        // the initial end goes through toHundredths. For example, an end of 10:30 is passed as
        // 10:50 and turned back into 10:30.
        selectedDate = utilStartDate.getTime();
        selectTime(CustomerUtils.sdfTime24Hours.format(utilStartDate.getTime()), toHundredths(CustomerUtils.sdfTime24Hours.format(utilEndDate.getTime())));

        // Defaults to now when neither expiry source is present. Seconds and milliseconds are
        // cleared so comparisons work at minute precision.
        package_expiry_date = Calendar.getInstance();
        if (booking != null && booking.getExpiry() != null && booking.getExpiry() != 0) {
            package_expiry_date.setTime(booking.getCreated());
            package_expiry_date.add(Calendar.DATE, booking.getExpiry());
        } else if (CustomerUtils.newBooking.getPackage_expiry_date() != null) {
            package_expiry_date.setTime(CustomerUtils.newBooking.getPackage_expiry_date());
        }
        package_expiry_date.set(Calendar.SECOND, 0);
        package_expiry_date.set(Calendar.MILLISECOND, 0);

        ll_spinner_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Acts only when the picker view is shown. It moves the start to the picked
                    // day and keeps its time, places the end total_mins later (09:00 with 150
                    // gives 11:30), and shows the date with no time range until a slot is chosen.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            if (view.isShown()) {
                                utilStartDate.set(Calendar.YEAR, year);
                                utilStartDate.set(Calendar.MONTH, month);
                                utilStartDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                utilEndDate.setTime(utilStartDate.getTime());
                                utilEndDate.add(Calendar.MINUTE, total_mins);
                                selectedDate = utilStartDate.getTime();

                                String time = sdfDateFormat.format(selectedDate) + "\n" + " - ";
                                tv_est_time.setText(time);
                                tv_date.setText(sdfDateFormat.format(utilStartDate.getTime()));

                                // Availability is fetched only when the new day is within the
                                // package expiry; otherwise checkExpiry shows the expiry message
                                // and the slots stay as they were.
                                if (checkExpiry()) {
                                    getUnavailablesForDate(false);
                                }
                            }
                        }
                    }, utilStartDate.get(Calendar.YEAR), utilStartDate.get(Calendar.MONTH), utilStartDate.get(Calendar.DAY_OF_MONTH));
                    // The minimum date sits one second before now, so past days are blocked and
                    // today stays selectable.
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    datePickerDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        // Hides the keyboard on presses and releases on the dialog view. Returning false leaves
        // the event unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_UP == event.getAction()) {
                    CustomerUtils.hideMyKeyboard(v);
                }
                return false;
            }
        });

        tvOkThing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK is gated by the expiry check. An existing booking is saved on the server,
                // with the progress ring shown and cancel disabled until the request ends. A
                // booking not yet saved (bookingID 0) only closes the dialog and hands the chosen
                // times and index to onEdit.
                if (checkExpiry()) {
                    if (bookingID != 0) {
                        if (MainApplication.isConnected) {
                            MsgWrapper.showRingProgress(pb_load, tvOkThing);
                            tvCancelThing.setEnabled(false);
                            changeBookingTime();
                        } else {
                            MsgWrapper.MsgNoInternetConnection();
                        }
                    } else {
                        dismissAllowingStateLoss();
                        if (callBack != null) {
                            callBack.onEdit(utilStartDate.getTime(), utilEndDate.getTime(), index);
                        }
                    }
                }
            }
        });

        tvCancelThing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Asks the server for the nearest day with room, counted from selectedDate, instead of the
        // selected day itself.
        tv_next_available.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkExpiry()) {
                    if (MainApplication.isConnected) {
                        getUnavailablesForDate(true);
                    } else {
                        MsgWrapper.MsgNoInternetConnection();
                    }
                }
            }
        });

        // Android requires requestFeature before content is set, which is why setContentView
        // follows it.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setContentView(view);
        // The window takes the full screen width, and its height fits the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    /**
     * Formats the job length in hours into a label. The formatted value is split at the dot, and
     * the fraction digits are read as a number and scaled by 0.6 to minutes. For example, a
     * fraction of 50 gives 30, so 2.50 shows as 2:30 with the hour unit. A zero hour part goes
     * through twoDigitString and takes the minutes unit. Minutes follow a colon only when they are
     * non-zero, and an empty fraction leaves the label blank.
     */
    private void setEstimateTime(double estimate_time_duration) {
        StringBuilder duration= new StringBuilder();
        String[] number = CustomerUtils.precision5.format(estimate_time_duration).split("\\.");
        if (number[1] != null && number[1].length() > 0) {
            // round2 output is turned into text and split at the dot, so only whole minutes are
            // kept.
            Double m = CustomerUtils.round2((Double.parseDouble(Integer.parseInt(number[1]) + "")) * 0.6);
            String[] minPre = m.toString().split("\\.");
            if (Integer.parseInt(number[0]) == 0) {
                duration.append(CustomerUtils.twoDigitString(Integer.parseInt(number[0])));
            } else {
                duration.append(Integer.parseInt(number[0]));
            }
            if (minPre[0] != null && minPre[0].length() > 0 && !minPre[0].equalsIgnoreCase("0")) {
                duration.append(":");
                duration.append(CustomerUtils.twoDigitString(Integer.parseInt(minPre[0])));
            }
            if (Integer.parseInt(number[0]) == 0) {
                duration.append(getString(R.string.utils_min));
            } else {
                duration.append(getString(R.string.utils_h));
            }
        }
        tv_est_duration.setText(duration.toString());
    }

    /**
     * Returns false and shows the expiry message when the visit start is after the allowed last
     * day. An existing booking is limited only when it has a non-zero expiry, and it is compared
     * with package_expiry_date. A new booking is compared directly with its package expiry date
     * and has no limit when that date is null. A start exactly on the expiry moment passes,
     * because after is strict.
     */
    private boolean checkExpiry() {
        boolean is_success = true;
        if (bookingID != 0) {
            if (booking.getExpiry() != null && booking.getExpiry() != 0 && utilStartDate.getTime().after(package_expiry_date.getTime())) {
                is_success = false;
            }
        } else {
            if (CustomerUtils.newBooking.getPackage_expiry_date() != null) {
                if (utilStartDate.getTime().after(CustomerUtils.newBooking.getPackage_expiry_date())) {
                    is_success = false;
                }
            }
        }
        if (!is_success) {
            // For a new booking, package_expiry_date was filled from that same package expiry in
            // onCreateDialog, so the date shown matches the one compared.
            MsgWrapper.MsgShowValidationDialog(getString(R.string.expiry_error_message, sdfDateFormat.format(package_expiry_date.getTime())));
        }
        return is_success;
    }

    /**
     * Runs the blocking server query on a new thread and posts every view change back through the
     * last activity's UI thread. With is_search_nearest_day false it asks about selectedDate; with
     * true it asks for the next nearest day with room. Returned periods become hour slots for the
     * adapter. An error, or an empty period list, shows the no-hours text and the next-available
     * button.
     */
    private void getUnavailablesForDate(boolean is_search_nearest_day) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (MainApplication.sLastActivity != null) {
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Shows the spinner and hides the old slots and message before the
                                // request starts.
                                tv_no_hours_availability.setVisibility(View.GONE);
                                rv_hours.setVisibility(View.GONE);
                                pb_get_data.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    });
                }

                List<Integer> services = new ArrayList<>();
                String postcode;
                String state;
                String suburb;
                int cityID;
                // Services and address come from the saved booking, or from the new booking kept
                // in CustomerUtils when bookingID is 0.
                if (bookingID != 0) {
                    postcode = booking.getPostcode();
                    state = booking.getState();
                    suburb = booking.getSuburb();
                    cityID = booking.getCityID();
                    if (booking.getBookingService() != null && !booking.getBookingService().isEmpty()) {
                        ArrayList<BookingService> bookingServices = new ArrayList<>(booking.getBookingService());
                        for (int i = 0; i < bookingServices.size(); i++) {
                            services.add(bookingServices.get(i).getServiceID());
                        }
                    }
                } else {
                    for (int i = 0; i < CustomerUtils.newBookingServicesList.size(); i++) {
                        services.add(CustomerUtils.newBookingServicesList.get(i).getServiceID());
                    }
                    postcode = CustomerUtils.newBooking.getBookingPostCode();
                    state = CustomerUtils.newBooking.getBookingState();
                    suburb = CustomerUtils.newBooking.getBookingSubUrb();
                    cityID = CustomerUtils.newBooking.getBookingCityId();
                }

                GetUnavailablesForDate getUnavailablesForDate;
                if (!is_search_nearest_day) {
                    getUnavailablesForDate = RequestWrapper.getUnavailablesForDate(services, postcode, selectedDate, state, suburb, cityID, jobTimeInterval);
                } else {
                    getUnavailablesForDate = RequestWrapper.getUnavailablesForDateNextNearest(services, postcode, jobTimeInterval, selectedDate, state, suburb, cityID);
                }
                if (getUnavailablesForDate != null) {
                    final List<GetUnavailablesForDate.ResultObject> resultObjects = getUnavailablesForDate.getUnavailablePeriods();
                    // When the server returns a day, selectedDate is replaced on this thread
                    // before the slots are built, because getAvailableHour compares selectedDate
                    // with today. The views and utilStartDate follow on the UI thread.
                    if (getUnavailablesForDate.getAvailableDate() != null) {
                        selectedDate = getUnavailablesForDate.getAvailableDate();
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String time = sdfDateFormat.format(selectedDate) + "\n" + " - ";
                                tv_est_time.setText(time);
                                utilStartDate.setTime(selectedDate);
                                tv_date.setText(sdfDateFormat.format(selectedDate));
                            }
                        });

                    }
                    if (getUnavailablesForDate.getType() != null) {
                        switch (getUnavailablesForDate.getType()) {
                            case error:
                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            pb_get_data.setVisibility(View.GONE);
                                            rv_hours.setVisibility(View.GONE);
                                            tv_no_hours_availability.setVisibility(View.VISIBLE);
                                            tv_next_available.setVisibility(View.VISIBLE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    }
                                });
                                break;
                            case success:
                                // A missing or empty period list is handled like an error: no
                                // slots are shown and the next-available button is offered.
                                if (resultObjects == null || resultObjects.size() == 0) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                pb_get_data.setVisibility(View.GONE);
                                                rv_hours.setVisibility(View.GONE);
                                                tv_no_hours_availability.setVisibility(View.VISIBLE);
                                                tv_next_available.setVisibility(View.VISIBLE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    });
                                    break;
                                } else {
                                    List<Double> unavailable_start_hours = new ArrayList<>();
                                    List<Double> unavailable_end_hours = new ArrayList<>();
                                    setUnAvailableHour(resultObjects, unavailable_start_hours, unavailable_end_hours);
                                    // jobTimeInterval is set in onCreateDialog, before any search
                                    // can start.
                                    if (jobTimeInterval != null) {
                                        final ArrayList<Double> availableHour = getAvailableHour(unavailable_start_hours, unavailable_end_hours);
                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pb_get_data.setVisibility(View.GONE);
                                                try {
                                                    if (availableHour.size() != 0) {
                                                        rv_hours.setVisibility(View.VISIBLE);
                                                        tv_no_hours_availability.setVisibility(View.GONE);

                                                        // The adapter gets the start hours and the job
                                                        // length, and it reports the chosen slot through
                                                        // selectTime on this dialog.
                                                        adapter = new HoursAvailabilityAdapter(availableHour, jobTimeInterval, getActivity());
                                                        adapter.setOnShareClickedListener(RescheduleVisitDialog.this);
                                                        rv_hours.setAdapter(adapter);
                                                    } else {
                                                        rv_hours.setVisibility(View.GONE);
                                                        tv_no_hours_availability.setVisibility(View.VISIBLE);
                                                    }
                                                    // The next-available button stays visible whether or
                                                    // not slots were found.
                                                    tv_next_available.setVisibility(View.VISIBLE);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }
                                            }
                                        });
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Converts each server period from HH:mm into quarter-encoded hours, where the fraction holds
     * .15, .3 or .45 for quarters rather than a decimal share. Minutes round up to the next
     * quarter: 1–15 become .15, 16–30 become .3, 31–45 become .45, and 46–59 become the next whole
     * hour. So 09:20–11:50 becomes 9.3–12. Results go into the two lists at matching indexes.
     */
    public void setUnAvailableHour(List<GetUnavailablesForDate.ResultObject> resultObjects, List<Double> unavailable_start_hours, List<Double> unavailable_end_hours) {
        try {
            String[] start_time;
            String[] end_time;
            for (int i = 0; i < resultObjects.size(); i++) {
                start_time = resultObjects.get(i).getStartTime().split(":");
                double hour;
                double min = Integer.parseInt(start_time[1]);
                hour = Integer.parseInt(start_time[0]);
                if (min == 0) {
                    unavailable_start_hours.add(hour);
                } else if (min >= 0 && min <= 15) {
                    unavailable_start_hours.add(hour + 0.15);
                } else if (min > 15 && min <= 30) {
                    unavailable_start_hours.add(hour + 0.3);
                } else if (min > 30 && min <= 45) {
                    unavailable_start_hours.add(hour + 0.45);
                } else {
                    unavailable_start_hours.add(hour + 1);
                }

                end_time = resultObjects.get(i).getEndTime().split(":");
                double min1 = Integer.parseInt(end_time[1]);
                double hour1 = Integer.parseInt(end_time[0]);
                // An end at hour 0 after a later start hour is read as the end of the day, so
                // 22:00–00:00 becomes 22–24.
                if (hour > 0 && hour1 == 0) {
                    hour1 = 24;
                }
                if (min1 == 0) {
                    unavailable_end_hours.add(hour1);
                } else if (min1 >= 0 && min1 <= 15) {
                    unavailable_end_hours.add(hour1 + 0.15);
                } else if (min1 > 15 && min1 <= 30) {
                    unavailable_end_hours.add(hour1 + 0.3);
                } else if (min1 > 30 && min1 <= 45) {
                    unavailable_end_hours.add(hour1 + 0.45);
                } else {
                    // For an end in the last quarter, the end hour is kept only when the start
                    // hour is 24; otherwise it moves up one hour.
                    if (hour == 24) {
                        unavailable_end_hours.add(hour1);
                    } else {
                        unavailable_end_hours.add(hour1 + 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Zero-length periods at 0 and 24 mark the day's bounds. This way the free time before the
        // first busy period and after the last one is also found as a gap between two periods.
        unavailable_end_hours.add(0.0);
        unavailable_start_hours.add(0.0);
        unavailable_end_hours.add(24.0);
        unavailable_start_hours.add(24.0);
    }

    /**
     * Turns busy periods into possible start hours. Periods are paired by index, sorted by start
     * and merged, first where they overlap or touch, then where the gap between them is shorter
     * than jobTimeInterval. Each gap between neighbouring merged periods yields its start and the
     * whole hours after it, and trailing entries are dropped so the job still ends inside the gap.
     * On today's date, hours before the current hour are left out.
     */
    public synchronized ArrayList<Double> getAvailableHour(List<Double> unavailable_start_hours, List<Double> unavailable_end_hours) {
        unPeriods.clear();
        try {

            List<UnavailablePeriod> periodsList = new ArrayList<>();
            for (int i = 0; i < unavailable_start_hours.size(); i++) {
                // Both lists must have matching sizes and indexes; each index pair becomes one
                // period.
                periodsList.add(new UnavailablePeriod(unavailable_start_hours.get(i), unavailable_end_hours.get(i)));
            }
            Collections.sort(periodsList, new Comparator<UnavailablePeriod>() {
                @Override
                public int compare(UnavailablePeriod e1, UnavailablePeriod e2) {
                    return Double.compare(e1.getStart(), e2.getStart());
                }
            });

            if (!periodsList.isEmpty()) {
                unPeriods.addAll(periodsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // merge overlapping periods, restarting the scan after every merge
            boolean replaced;
            do {
                replaced = false;
                for (int i = 0; i < unPeriods.size(); i++) {
                    for (int j = i; j < unPeriods.size(); j++) {
                        // isOverlapped includes equal bounds, so periods that only touch, such as
                        // 8–10 and 10–12, join into 8–12. The merge keeps the earlier start in
                        // slot i, so the list stays sorted by start.
                        if (i != j && j < unPeriods.size() && isOverlapped(unPeriods.get(i).getStart(), unPeriods.get(i).getEnd(), unPeriods.get(j).getStart(), unPeriods.get(j).getEnd())) {
                            double start = getSmaller(unPeriods.get(i).getStart(), unPeriods.get(j).getStart());
                            double end = getLarger(unPeriods.get(i).getEnd(), unPeriods.get(j).getEnd());

                            unPeriods.get(i).setStart(start);
                            unPeriods.get(i).setEnd(end);
                            unPeriods.remove(j);

                            replaced = true;
                            break;
                        }
                    }
                    if (replaced) {
                        break;
                    }
                }
            } while (replaced);

            // merge periods whose gap is too short for the job, restarting after every merge
            boolean replaced1;
            do {
                replaced1 = false;
                for (int u = 0; u < unPeriods.size(); u++) {
                    for (int t = u; t < unPeriods.size(); t++) {
                        // Example with jobTimeInterval 2: 8–10 and 11–15 leave a gap of 1, which
                        // is below 2, so they join into 8–15. A gap exactly equal to the job
                        // length is kept.
                        if (u != t && t < unPeriods.size() && getSpaceBetween(unPeriods.get(u), unPeriods.get(t)) < jobTimeInterval) {
                            double start = getSmaller(unPeriods.get(u).getStart(), unPeriods.get(t).getStart());
                            double end = getLarger(unPeriods.get(u).getEnd(), unPeriods.get(t).getEnd());

                            unPeriods.get(u).setStart(start);
                            unPeriods.get(u).setEnd(end);
                            unPeriods.remove(t);

                            replaced1 = true;
                            break;
                        }
                    }
                    if (replaced1) {
                        break;
                    }
                }
            } while (replaced1);

            // The first period is stretched back to 0, and the last forward to 24, when the room
            // left at that end of the day is shorter than the job.
            if (unPeriods.get(0).getStart() - 0 < jobTimeInterval) {
                unPeriods.get(0).setStart(0);
            }
            if (24 - unPeriods.get(unPeriods.size() - 1).getEnd() < jobTimeInterval) {
                unPeriods.get(unPeriods.size() - 1).setEnd(24);
            }

            // A single remaining period with too little room at both ends covers the whole day and
            // leaves no slots.
            if (unPeriods.size() == 1 && unPeriods.get(0).getStart() - 0 < jobTimeInterval && 24 - unPeriods.get(0).getEnd() < jobTimeInterval) {
                unPeriods.get(0).setStart(0);
                unPeriods.get(0).setEnd(24);
            }

        } catch (IndexOutOfBoundsException e) {
            // Only index errors are caught; the slots are then built from whatever unPeriods
            // holds.
            e.printStackTrace();
        }


        ArrayList<Double> available_hours = new ArrayList<>();
        for (int i = 0; i < unPeriods.size(); i++) {
            Log.i("sssssssssss", "Unavailable_hours: " + unPeriods.get(i).getStart() + "****" + unPeriods.get(i).getEnd());
            // Only pairs of neighbouring periods are read, so nothing is added after the last
            // period.
            if (unPeriods.size() > i + 1) {
                // Counts the whole hours between this end and the next start, both truncated; for
                // example, 8.3 to 12 gives 4.
                int space = (int) unPeriods.get(i + 1).getStart() - (int) unPeriods.get(i).getEnd();
                int hour = (int) unPeriods.get(i).getEnd();
                double hour_end = unPeriods.get(i).getEnd();
                String selectedDate = CustomerUtils.sdfDate.format(RescheduleVisitDialog.this.selectedDate);
                String today = CustomerUtils.sdfDate.format(Calendar.getInstance().getTime());
                if (selectedDate.equalsIgnoreCase(today)) {
                    // On today's date an entry counts only if its whole hour is at or after the
                    // current hour. The fractional end is judged by its whole hour too, so 14.3
                    // still passes at 14:50.
                    if (hour >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                        available_hours.add(hour_end);
                    }
                } else {
                    available_hours.add(hour_end);
                }
                // Adds each whole hour after the end up to the next start, so a gap from 8 to 12
                // adds 9, 10, 11 and 12.
                for (int j = 0; j < space; j++) {
                    hour += 1;
                    if (selectedDate.equalsIgnoreCase(today)) {
                        if (hour >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                            available_hours.add(Double.parseDouble(String.valueOf(hour)));
                        }
                    } else {
                        available_hours.add(Double.parseDouble(String.valueOf(hour)));
                    }
                }

                // Trace with jobTimeInterval 2 and a gap from 8 to 12 on another day: [8, 9, 10,
                // 11, 12] loses its last ceil(2) = 2 entries. That leaves starts 8, 9 and 10, and
                // the last of these ends exactly at 12.
                if (available_hours.size() != 0) {
                    int temp = 0;
                    for (int j = available_hours.size() - 1; j >= 0; j--) {
                        if (temp == (int) Math.ceil(jobTimeInterval)) {
                            break;
                        }
                        available_hours.remove(j);
                        temp++;
                    }
                }
            }
        }

        if (available_hours.size() != 0) {
            for (int i = 0; i < available_hours.size(); i++) {
                Log.i("sssssssss", "available_hours: " + available_hours.get(i));
            }
        }

        return available_hours;
    }

    /**
     * Gap between two non-overlapping periods when the first starts earlier. It is the total span
     * minus both lengths. Example: 8–10 and 13–15 give (15 − 8) − (2 + 2) = 3. Overlapping periods
     * give a negative value, for example 8–12 and 10–14 give −2. Quarter-encoded values are read
     * as real hours, so 10.30 counts as 10.5.
     */
    double getSpaceBetween(UnavailablePeriod first, UnavailablePeriod second) {
        double start1 = toRealHours(first.getStart()), end1 = toRealHours(first.getEnd());
        double start2 = toRealHours(second.getStart()), end2 = toRealHours(second.getEnd());
        return (end2 - start1) - ((end1 - start1) + (end2 - start2));
    }

    /**
     * Turns a quarter-encoded value into real hours, so 10.30 becomes 10.5.
     */
    private double toRealHours(double value) {
        // Math.round absorbs floating error, since 10.45 − 10 is not exactly 0.45. Example: 0.45 ×
        // 100 rounds to 45, and 45 / 60 gives 0.75, so 10.45 becomes 10.75.
        int hours = (int) value;
        return hours + Math.round((value - hours) * 100) / 60.0;
    }

    double getLarger(double a, double b) {
        return a > b ? a : b;
    }

    double getSmaller(double a, double b) {
        return a < b ? a : b;

    }

    /**
     * Closed spans overlap, or touch at one end, when each one starts no later than the other
     * ends.
     */
    boolean isOverlapped(double a1, double a2, double b1, double b2) {
        return (a1 <= b2) && (b1 <= a2);

    }

    /**
     * Adds the estimated hours of every service of the saved booking, or of
     * CustomerUtils.newBookingServicesList for a new booking, and gives 0 when there are none. A
     * failure part way through is reported to Crashlytics, and the sum so far is returned.
     */
    private double getSumOfEstimatedHours() {
        double j_hours = 0;
        try {
            if (bookingID != 0) {
                if (booking.getBookingService() != null && !booking.getBookingService().isEmpty()) {
                    ArrayList<BookingService> bookingServices = new ArrayList<>(booking.getBookingService());
                    for (int i = 0; i < bookingServices.size(); i++) {
                        double estimate_hours = bookingServices.get(i).getEstimate_hours();
                        j_hours += estimate_hours;
                    }
                }
            } else {
                if (CustomerUtils.newBookingServicesList != null) {
                    for (NewBookingServices bookingServices : CustomerUtils.newBookingServicesList) {
                        double estimate_duration = bookingServices.getEstimate_hours();
                        j_hours += estimate_duration;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return j_hours;
    }

    /**
     * Called by the hours adapter with a slot, and once by onCreateDialog for the initial times.
     * Both calendars are rebuilt on selectedDate with seconds cleared. The start minutes are clock
     * minutes, but the end minutes are hundredths of an hour turned into minutes by
     * convertNumberToMin, so 11:50 ends at 11:30. The label shows the date and the formatted start
     * and end times.
     */
    @Override
    public void selectTime(String start_time, String end_time) {

        String[] start = start_time.split(":");
        String[] end = end_time.split(":");

        // New Calendar objects replace the fields, so the date picker and changeBookingTime see
        // these from now on.
        utilStartDate = Calendar.getInstance();
        utilStartDate.setTime(selectedDate);
        utilStartDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(start[0]));
        utilStartDate.set(Calendar.MINUTE, Integer.parseInt(start[1]));
        utilStartDate.set(Calendar.SECOND, 0);
        utilStartDate.set(Calendar.MILLISECOND, 0);

        utilEndDate = Calendar.getInstance();
        utilEndDate.setTime(selectedDate);
        utilEndDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(end[0]));
        utilEndDate.set(Calendar.MINUTE, Integer.parseInt(convertNumberToMin(end[1])));
        utilEndDate.set(Calendar.SECOND, 0);
        utilEndDate.set(Calendar.MILLISECOND, 0);
        Log.i("ssssss", "" + TimeZone.getDefault());
        Log.d("ssssss", "Time: " + utilStartDate.getTime());
        Log.d("ssssss", "TimeInMillis: " + utilStartDate.getTimeInMillis());
        Log.d("ssssss", "DisplayName: " + utilStartDate.getTimeZone().getDisplayName());

        String start_add_AM_PM = sdfTimeFormat.format(utilStartDate.getTime());
        String end_add_AM_PM = sdfTimeFormat.format(utilEndDate.getTime());

        String time = sdfDateFormat.format(utilStartDate.getTime()) + "\n" + start_add_AM_PM + " - " + end_add_AM_PM;
        tv_est_time.setText(time);
    }


    /**
     * Part of SelectedTimeCallback; the body is empty, so this dialog takes no action on it.
     */
    @Override
    public void setDateToPicker(DateTime utcExpiryDate) {

    }

    /**
     * Scales hundredths of an hour to minutes and cuts off the decimals. For example, 75 × 0.6 =
     * 45.0 gives 45, and 34 × 0.6 = 20.4 gives 20.
     */
    private String convertNumberToMin(String min) {
        double minn = Integer.parseInt(min);
        Double min_int = minn * 0.6;
        return String.valueOf(min_int).split("\\.")[0];
    }

    /**
     * Turns clock minutes of an "HH:mm" time into hundredths of an hour, rounded up so that
     * convertNumberToMin gives the same minutes back.
     */
    private String toHundredths(String time) {
        String[] parts = time.split(":");
        // Example for 20 minutes: (100 + 2) / 3 is 34 in integer division, and 34 × 0.6 = 20.4
        // truncates back to 20. For 45 minutes it gives 75.
        return parts[0] + ":" + (Integer.parseInt(parts[1]) * 5 + 2) / 3;
    }

    /**
     * Posts the new start and end of an existing booking on a background thread. The form carries
     * the booking, customer, access token and both times in CustomerUtils.sdfDateTimeToSend
     * format, and a non-base visit also sends multipleDay_id. An authorised error reply shows the
     * server message and keeps the dialog open. An authorised success shows the message, asks the
     * caller to refresh and closes the dialog. Any other reply shows the server-error message.
     */
    public void changeBookingTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody.Builder body = new FormBody.Builder();
                    body.add("booking_id", bookingID + "");
                    body.add("customer_id", customerID + "");
                    body.add("access_token", access_token + "");
                    body.add("booking_start", CustomerUtils.sdfDateTimeToSend.format(utilStartDate.getTime()));
                    body.add("booking_end", CustomerUtils.sdfDateTimeToSend.format(utilEndDate.getTime()));
                    body.add("return_merged_visits", "1");
                    body.add("os", "android").add("new_number_format", "1");
                    if (!is_base) {
                        body.add("multipleDay_id", id_bookingDate + "");
                    }

                    final MsgProfileResponse confirmBookingByCustomer = RequestWrapper.getChangeBookingTime(body.build());
                    if (confirmBookingByCustomer != null && confirmBookingByCustomer.getAuthrezed()) {
                        if (MainApplication.sLastActivity != null) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        switch (confirmBookingByCustomer.getType()) {
                                            case error:
                                                try {
                                                    MsgWrapper.dismissRingProgress(pb_load, tvOkThing);
                                                    message = confirmBookingByCustomer.getMsg() + "";
                                                    MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getResources().getString(R.string.Error), message);
                                                    tvCancelThing.setEnabled(true);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            case success:
                                                try {
                                                    message = confirmBookingByCustomer.getMsg() + "";
                                                    MsgWrapper.MsgShowValidationDialog(message);
                                                    if (callBack != null) {
                                                        callBack.onRefresh();
                                                    }
                                                    dismissAllowingStateLoss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            });
                        }
                    } else {
                        MsgWrapper.MsgServerErrors();
                    }
                    // After either branch the progress ring is removed and cancel is enabled
                    // again, so the dialog stays usable if it is still open.
                    MsgWrapper.dismissRingProgress(pb_load, tvOkThing);
                    if (MainApplication.sLastActivity != null) {
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvCancelThing.setEnabled(true);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception while building or sending the request also re-enables cancel,
                    // so the dialog is not left locked.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    if (MainApplication.sLastActivity != null) {
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvCancelThing.setEnabled(true);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * onEdit receives the chosen times and the caller's index for a booking not yet saved.
     * onRefresh is called after the server accepts the change.
     */
    public interface RescheduleCallBack {
        void onEdit(Date start, Date end, int index);

        void onRefresh();
    }

    /**
     * A busy span in quarter-encoded hours between 0 and 24. Start and end can be changed so that
     * merging can widen a period in place.
     */
    private class UnavailablePeriod {
        public UnavailablePeriod(double start, double end) {
            this.start = start;
            this.end = end;
        }

        double start;
        double end;

        public double getStart() {
            return start;
        }

        public void setStart(double start) {
            this.start = start;
        }

        public double getEnd() {
            return end;
        }

        public void setEnd(double end) {
            this.end = end;
        }
    }
}
