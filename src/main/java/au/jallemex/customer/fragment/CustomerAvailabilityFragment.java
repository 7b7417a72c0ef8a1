package au.jallemex.customer.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.adapter.bookingdetails.DaysOfWeekAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.RepeatedBookingDatesResponse;
import au.jallemex.app.api.respone.newbooking.GetUnavailablesForDate;
import au.jallemex.app.api.respone.newbooking.NewBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.app.interfaces.SelectedTimeCallback;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.app.fragment.newbooking.CustomerLocationFragment;
import au.jallemex.customer.adapter.HoursAvailabilityAdapter;
import au.jallemex.customer.calender.WeekCalendar;
import au.jallemex.customer.calender.common.Config;
import au.jallemex.customer.calender.common.Utils;
import au.jallemex.customer.dialog.RepeatedBookingsStartEndDatesConfirmation;
import au.jallemex.customer.entities.WeekDays;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.interfaces.IOnPrevClickListener;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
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
import org.json.JSONArray;

/**
 * Implements SelectedTimeCallback so a slot picked in the hours list comes back through
 * selectTime. It also implements the next and previous listener interfaces, so MakeBookingActivity
 * can have this page check and store the slot when the user moves on or back. Its methods read and
 * write the static booking state kept in CustomerUtils rather than copies of their own.
 */
public class CustomerAvailabilityFragment extends Fragment implements SelectedTimeCallback,
        IOnNextClickListener, IOnPrevClickListener {
    private final String TAG = CustomerAvailabilityFragment.class.getSimpleName();
    /**
     * These are the three segment buttons of the repeat section. Their selected state is set
     * through resetSegmentView and is read by onNextClick, createRepeatedBookings and
     * checkValidation to decide the repeat mode.
     */
    private Button btn_dont_repeat, btn_repeat_once, btn_multiple_repeat;
    TextView tv_month_of_year, tv_est_time, tv_est_duration, tv_next_available, tv_no_hours_availability;
    private TextView tv_error_service_package_select_days,
            tv_to_date, tv_or, tv_to_date_label, selectRepeatOptionError, tv_recure_every,
            repeatEveryError, toDateError, tv_error_time, tv_error_select_days,
            tv_service_package_numbers, tv_service_package_recur_every_selected, tv_service_package_expire, tv_tv_service_package_expire_after,
            tv_first_booking_date, tv_error_service_package_recur_every, tv_error_service_package_recur_every_duration;
    ViewGroup rl_select_date, ll_progress;
    ViewGroup rl_first_booking_date, ll_availability_header, ll_package_header, ll_service_package_settings, ll_service_package_recur_every;
    RecyclerView rv_hours, rv_service_package_weeks;
    WeekCalendar weekCalendar;
    private ProgressBar pb_get_data;
    HoursAvailabilityAdapter adapter;
    /**
     * Working list for getAvailableHour. Each call clears it, fills it with the sorted unavailable
     * periods and then merges them in place, so its contents describe only the most recent
     * computation.
     */
    List<UnavailablePeriod> unPeriods = new ArrayList<>();
    /**
     * Total estimated hours of the chosen services, used as the job length. getAvailableHour
     * merges short gaps and trims late start hours with it, and decide-later sizes its placeholder
     * slot by it. It is assigned only in setData's branch for a booking that is not decide-later,
     * so it stays null until that branch runs. The request threads skip building slots while it is
     * null.
     */
    Double jobTimeInterval;
    /**
     * Controls whether selectTime shows the next arrow. setData lowers it while replaying a stored
     * slot for a new booking, which leaves the arrow to the duration check that follows, and
     * raises it again straight after.
     */
    private boolean isShowArrow = true;
    /**
     * True while a save request is running, and onNextClick refuses to start a second save while
     * it is set. It is raised before the worker thread starts, so a quick second tap already sees
     * it.
     */
    public boolean isSaving = false;
    private View view;
    private LinearLayout ll_spinner_to_date, ll_times, ll_multiple_repeat, ll_recure_every, ll_repeat_bookings;
    private Spinner spinnerRepeat, sp_service_package_recur_every_duration;
    private EditText ed_times, edRepeatEvery, ed_service_package_recur_every;
    private RecyclerView rv_weeks;
    /**
     * The day whose hours are shown. selectTime builds the slot on this day, and getAvailableHour
     * compares it with today to drop past hours, so it must be set before either runs. It is
     * written by the calendar listener, by setData and, from worker threads, by the three
     * availability requests.
     */
    private Date selectedDate;
    /**
     * The chosen slot. A cleared Calendar reads back year 1970, and this class treats that as "no
     * slot chosen" in onNextClick, checkValidation and the arrow checks. The day listeners clear
     * it rather than setting it to null.
     */
    Calendar date_start_time, date_end_time;
    private Button btn_decide_later;
    DatePickerDialog datePickerDialog;
    private SimpleDateFormat sdfDateFormat, sdfDateTimeFormat, sdfTimeFormat;
    /**
     * End date of a multiple repeat, or the single date of a repeat-once booking. The pickers and
     * the times watcher set only its year, month and day; its time of day is left from when it was
     * created. createRepeatedBookings formats just its date part.
     */
    private Calendar toDateStartCalendarForRepeat = Calendar.getInstance();
    /**
     * Day-of-week entries shared by both weekday grids, getDaysSelectedDays and
     * checkValidationPackages. prepareDayOfWeekList replaces the list object, so the grids are
     * rebuilt after it runs.
     */
    private ArrayList<WeekDays> weekDays = new ArrayList<>();
    /**
     * Labels for both frequency spinners, filled by prepareDurationList. The adapters report one
     * item fewer than the list holds, so the last label can never be picked and only appears as
     * the hint of a spinner with no choice.
     */
    private ArrayList<String> repeatOptions = new ArrayList<>();
    /**
     * Backend names of the weekdays ticked in whichever grid was used last. It is sent as
     * selected_days, and an empty array, which prints as [], fails the weekly checks in both
     * validations.
     */
    private JSONArray jsonArraySelectedDays = new JSONArray();
    /**
     * Frequency type sent as booking_frequency_type, matched from the spinner label: 1 day, 2
     * week, 3 month, 4 years, 5 bi-weekly. It stays -1 until a spinner reports a choice.
     */
    private int selectedDayIndex = -1;
    /**
     * Times value of the last plain repeated-dates request; it is empty for repeat once.
     */
    private String count_bookings;
    DaysOfWeekAdapter daysOfWeekAdapter;
    /**
     * isMultipleBookings comes from the saved customer settings. allowRecurring turns false in
     * getSumOfEstimatedHours when a chosen service disallows recurring. service_package is set in
     * setData when the new booking carries a package. Together these three flags choose the layout
     * and onNextClick's route.
     */
    boolean isMultipleBookings = false, allowRecurring = true, service_package = false;

    public CustomerAvailabilityFragment() {
    }

    /**
     * Builds the fragment and reads the date, time and multiple-booking settings into it. The
     * formatters are set nowhere else, so every view that prints a date relies on the fragment
     * having been made through this method.
     */
    public static CustomerAvailabilityFragment newInstance(Context context) {
        CustomerAvailabilityFragment fragment = new CustomerAvailabilityFragment();
        fragment.setDateTimeFormat(context);
        return fragment;
    }

    /**
     * Reads date_format and time_format from the CUSTOMER_SETTING preferences and builds the
     * formatters from them. The date formatter uses English and the others US conventions, and the
     * date-time pattern is the two patterns joined by a space. The multiple_bookings flag read
     * here later decides whether the repeat section appears.
     */
    private void setDateTimeFormat(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        String ymd = sharedPref.getString("date_format", "");
        String his = sharedPref.getString("time_format", "");
        isMultipleBookings = sharedPref.getBoolean("multiple_bookings", false);
        sdfDateFormat = new SimpleDateFormat(ymd, Locale.ENGLISH);
        sdfTimeFormat = new SimpleDateFormat(his, Locale.US);
        sdfDateTimeFormat = new SimpleDateFormat(ymd + " " + his, Locale.US);
        MainApplication.setDefaultTimeZone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in the view field because setData looks up its children from
        // it and the snackbars are anchored to it.
        view = inflater.inflate(R.layout.customer_activity_availability, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first build passes false, so no nearest-day request is made here; refresh later
        // calls setData with true.
        setData(false);
    }

    /**
     * Looks up the views, then chooses between the package layout and the plain availability
     * layout. It replays any stored slot onto the calendar, writes the duration label and wires
     * the listeners. callRequest only decides whether a day with no stored slot is fetched, either
     * the calendar day passed in or the nearest free day. Everything sits in one try block, so an
     * exception part way through skips the remaining steps and is only logged to Crashlytics.
     */
    private void setData(boolean callRequest) {
        try {
            tv_month_of_year = view.findViewById(R.id.tv_month_of_year);
            tv_est_time = view.findViewById(R.id.tv_est_time);
            tv_est_duration = view.findViewById(R.id.tv_est_duration);
            rl_select_date = view.findViewById(R.id.rl_select_date);
            rv_hours = view.findViewById(R.id.rv_hours);
            weekCalendar = view.findViewById(R.id.activity_weekcalendar);
            pb_get_data = view.findViewById(R.id.pb_get_data);
            tv_no_hours_availability = view.findViewById(R.id.tv_no_hours_availability);
            tv_next_available = view.findViewById(R.id.tv_next_available);
            ll_progress = view.findViewById(R.id.ll_progress);
            btn_dont_repeat = view.findViewById(R.id.btn_dont_repeat);
            btn_repeat_once = view.findViewById(R.id.btn_repeat_once);
            btn_multiple_repeat = view.findViewById(R.id.btn_multiple_repeat);
            tv_to_date = view.findViewById(R.id.tv_to_date);
            tv_to_date_label = view.findViewById(R.id.tv_to_date_label);
            tv_or = view.findViewById(R.id.tv_or);
            tv_recure_every = view.findViewById(R.id.tv_recure_every);
            selectRepeatOptionError = view.findViewById(R.id.selectRepeatOptionError);
            ed_times = view.findViewById(R.id.ed_times);
            ll_spinner_to_date = view.findViewById(R.id.ll_spinner_to_date);
            edRepeatEvery = view.findViewById(R.id.edRepeatEvery);
            ll_multiple_repeat = view.findViewById(R.id.ll_multiple_repeat);
            ll_times = view.findViewById(R.id.ll_times);
            ll_recure_every = view.findViewById(R.id.ll_recure_every);
            spinnerRepeat = view.findViewById(R.id.spinnerRepeat);
            rv_weeks = view.findViewById(R.id.rv_weeks);
            ll_repeat_bookings = view.findViewById(R.id.ll_repeat_bookings);
            repeatEveryError = view.findViewById(R.id.repeatEveryError);
            toDateError = view.findViewById(R.id.toDateError);
            tv_error_time = view.findViewById(R.id.tv_error_time);
            tv_error_select_days = view.findViewById(R.id.tv_error_select_days);
            ll_availability_header = view.findViewById(R.id.ll_availability_header);
            ll_package_header = view.findViewById(R.id.ll_package_header);
            tv_service_package_numbers = view.findViewById(R.id.tv_service_package_numbers);
            rl_first_booking_date = view.findViewById(R.id.rl_first_booking_date);
            tv_first_booking_date = view.findViewById(R.id.tv_first_booking_date);
            btn_decide_later = view.findViewById(R.id.btn_decide_later);
            ll_service_package_settings = view.findViewById(R.id.ll_service_package_settings);
            ll_service_package_recur_every = view.findViewById(R.id.ll_service_package_recur_every);
            ed_service_package_recur_every = view.findViewById(R.id.ed_service_package_recur_every);
            sp_service_package_recur_every_duration = view.findViewById(R.id.sp_service_package_recur_every_duration);
            tv_error_service_package_recur_every = view.findViewById(R.id.tv_error_service_package_recur_every);
            tv_error_service_package_recur_every_duration = view.findViewById(R.id.tv_error_service_package_recur_every_duration);
            rv_service_package_weeks = view.findViewById(R.id.rv_service_package_weeks);
            tv_error_service_package_select_days = view.findViewById(R.id.tv_error_service_package_select_days);
            tv_service_package_recur_every_selected = view.findViewById(R.id.tv_service_package_recur_every_selected);
            tv_service_package_expire = view.findViewById(R.id.tv_service_package_expire);
            tv_tv_service_package_expire_after = view.findViewById(R.id.tv_tv_service_package_expire_after);

            // When the activity's isAddEdit is 0, the time label starts as "-" and the next arrow
            // is hidden until a slot is picked.
            if (MakeBookingActivity.isAddEdit == 0) {
                tv_est_time.setText("-");
                // The arrow is only changed while the activity reports this fragment as the
                // current page. The same guard comes before every arrow change in this class.
                if (getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                    ((MakeBookingActivity) getActivity()).hideNextArrow();
                }
            }
            // A service package swaps the plain header and the repeat section for the package
            // header and package settings, which prepareServicePackage then fills.
            service_package = CustomerUtils.newBooking.getServicePackage() != null;
            if (service_package) {
                ll_package_header.setVisibility(View.VISIBLE);
                ll_service_package_settings.setVisibility(View.VISIBLE);
                ll_availability_header.setVisibility(View.GONE);
                ll_repeat_bookings.setVisibility(View.GONE);
                prepareServicePackage();
            } else {
                ll_package_header.setVisibility(View.GONE);
                ll_service_package_settings.setVisibility(View.GONE);
                ll_availability_header.setVisibility(View.VISIBLE);
                ll_repeat_bookings.setVisibility(View.VISIBLE);
            }
            // Underlines the whole "next available" text so it reads as a link; its click handler
            // is set further down.
            SpannableString content = new SpannableString(tv_next_available.getText().toString());
            content.setSpan(new UnderlineSpan(), 0, tv_next_available.getText().toString().length(), 0);
            tv_next_available.setText(content);
            weekCalendar.setOnShareClickedListener(this);
            // The slot replay, the job length and the duration label are worked out only when the
            // booking is not left to decide later. Otherwise these steps are skipped and
            // jobTimeInterval keeps whatever value it already had.
            if (!CustomerUtils.newBooking.isDecide_later()) {
                tv_month_of_year.setText(CustomerUtils.sdfDateFullMonthYear.format(new Date()));
                // allowRecurring is reset before the sum is taken, because getSumOfEstimatedHours
                // can only lower it. The rescan then reflects the services chosen now.
                allowRecurring = true;
                jobTimeInterval = getSumOfEstimatedHours();
                // Editing a booking that already has a start uses that booking's own start and
                // end. When the new booking's visit id is not -2, it uses the start and end of the
                // matching entry in the booking's multiple-days list instead.
                if (CustomerUtils.booking != null && CustomerUtils.booking.getBooking_start() != null) {
                    long startTime = CustomerUtils.booking.getBooking_start().getTime();
                    long endTime = CustomerUtils.booking.getBooking_end().getTime();
                    if (CustomerUtils.newBooking.getVisit_id() != -2) {
                        for (BookingMultipleDays bookingMultipleDays : CustomerUtils.booking.getBookingMultipleDays())
                            if (bookingMultipleDays.getId() == CustomerUtils.newBooking.getVisit_id()) {
                                startTime = bookingMultipleDays.getDateStart().getTime();
                                endTime = bookingMultipleDays.getDateEnd().getTime();
                                break;
                            }
                    }
                    // These are copied into the new booking so the replay step below finds a start
                    // time.
                    CustomerUtils.newBooking.setStartTime(startTime);
                    CustomerUtils.newBooking.setEndTime(endTime);
                    // Sums the estimates of the services already on the booking. If the services
                    // chosen now need more hours, say 3 against a booked 2, the stored slot no
                    // longer fits and the time label and next arrow are hidden. Otherwise both are
                    // shown.
                    double booking_es_hours = 0;
                    try {
                        if (CustomerUtils.booking != null && CustomerUtils.booking.getBookingService() != null) {
                            for (BookingService service : CustomerUtils.booking.getBookingService()) {
                                booking_es_hours += service.getEstimate_hours();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    if (jobTimeInterval > booking_es_hours) {
                        tv_est_time.setVisibility(View.GONE);
                        if (getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                            ((MakeBookingActivity) getActivity()).hideNextArrow();
                        }
                    } else {
                        tv_est_time.setVisibility(View.VISIBLE);
                        if (getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                            ((MakeBookingActivity) getActivity()).showNextArrow();
                        }
                    }
                }
                // Replays a stored slot. The start comes from the new booking, or from the
                // matching multiple-days entry when the visit id is not -2. The end is rebuilt
                // from the current estimate rather than taken from the stored end time.
                if (CustomerUtils.newBooking != null && CustomerUtils.newBooking.getStartTime() > 0) {
                    // start_str is formatted with CustomerUtils.sdfTime24Hours; selectTime splits
                    // it on ":" and uses the two parts as hour and minute.
                    String start_str = CustomerUtils.sdfTime24Hours.format(CustomerUtils.newBooking.getStartTime());
                    Calendar startCal = Calendar.getInstance();
                    startCal.setTime(new Date(CustomerUtils.newBooking.getStartTime()));
                    if (CustomerUtils.booking != null && CustomerUtils.booking.getBooking_start() != null && CustomerUtils.newBooking.getVisit_id() != -2) {
                        for (BookingMultipleDays bookingMultipleDays : CustomerUtils.booking.getBookingMultipleDays())
                            if (bookingMultipleDays.getId() == CustomerUtils.newBooking.getVisit_id()) {
                                start_str = CustomerUtils.sdfTime24Hours.format(bookingMultipleDays.getDateStart());
                                startCal.setTime(bookingMultipleDays.getDateStart());
                                break;
                            }
                    }
                    // Turns the estimate into hours and minutes. It is formatted with two decimals
                    // using US symbols; the whole part is the hours and the two fraction digits
                    // are read as hundredths of an hour. For 2.5 the text is "2.50", 50 × 0.6
                    // gives 30 minutes, and the end falls 2 h 30 min after the start. The minutes
                    // are the part before the dot of CustomerUtils.round2's result.
                    double estimateTime = getSumOfEstimatedHours();
                    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
                    DecimalFormat df = new DecimalFormat("#0.00", otherSymbols);
                    String timeInMinStr = df.format(estimateTime);
                    String[] estimateTimeParts = timeInMinStr.split("\\.");
                    String timeInMin = estimateTimeParts[1];
                    double increaseBy = 0;
                    increaseBy = Integer.parseInt(timeInMin);
                    String converted = CustomerUtils.round2(increaseBy * 0.6).toString();
                    String[] convertedParts = converted.split("\\.");
                    // The day is captured before startCal is moved forward to the end time. Taken
                    // afterwards, a job running past midnight would put selectedDate on the
                    // following day.
                    selectedDate = startCal.getTime();
                    if (estimateTimeParts[0] != null && estimateTimeParts[0].length() > 0)
                        startCal.add(Calendar.HOUR, Integer.parseInt(estimateTimeParts[0]));
                    if (convertedParts[0] != null && convertedParts[0].length() > 0)
                        startCal.add(Calendar.MINUTE, Integer.parseInt(convertedParts[0]));
                    // selectTime reads the end minutes as hundredths of an hour, so they are
                    // written in that form; convertNumberToMin turns them back into these minutes.
                    String end_str = startCal.get(Calendar.HOUR_OF_DAY) + ":" + (startCal.get(Calendar.MINUTE) * 5 + 2) / 3;
                    // Selects the stored day on the calendar and moves the week pager to the week
                    // that holds it.
                    weekCalendar.onDayClick(new DateTime(selectedDate));
                    weekCalendar.setWeekViewPagerPosition(Utils.weekPositionFromFirstDateOfWeek(new DateTime(selectedDate)), false);
                    // Only an edited booking lets selectTime show the arrow here. For a new
                    // booking the arrow is left to the duration check just below.
                    if (CustomerUtils.booking != null && CustomerUtils.booking.getBooking_start() != null)
                        isShowArrow = true;
                    else
                        isShowArrow = false;
                    selectTime(start_str, end_str);
                    isShowArrow = true;
                    // For a new booking, the estimate saved with its services by onNextClick is
                    // the baseline. If more hours are needed now, the label and arrow are hidden.
                    // Otherwise the arrow returns only when a real slot is held, not the cleared
                    // 1970 state.
                    if (CustomerUtils.booking == null || CustomerUtils.booking.getBooking_start() == null) {
                        if (CustomerUtils.newBooking.getNewBookingServices() != null && CustomerUtils.newBooking.getNewBookingServices().size() > 0 && jobTimeInterval > getSumOfEstimatedHoursFromNewBooking()) {
                            tv_est_time.setVisibility(View.GONE);
                            if (getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                                ((MakeBookingActivity) getActivity()).hideNextArrow();
                            }
                        } else {
                            tv_est_time.setVisibility(View.VISIBLE);
                            if (date_start_time != null && date_start_time.get(Calendar.YEAR) != 1970 && getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                                ((MakeBookingActivity) getActivity()).showNextArrow();
                            }
                        }
                    }
                } else {
                    // The nearest-day request only runs through refresh, never from onViewCreated,
                    // and never for a service package. A contractor's booking made from a day of
                    // the calendar ("dateSelectFromCalendar") starts on that day instead.
                    long calendarDay = getActivity() != null ? getActivity().getIntent().getLongExtra("dateSelectFromCalendar", 0) : 0;
                    if (callRequest && !service_package && calendarDay > 0) {
                        weekCalendar.onDayClick(new DateTime(calendarDay));
                        weekCalendar.setWeekViewPagerPosition(Utils.weekPositionFromFirstDateOfWeek(new DateTime(calendarDay)), false);
                    } else if (callRequest && !service_package)
                        requestNearestAvailableDay();
                }
                // Builds the duration label from the estimate as written by
                // CustomerUtils.precision5. The whole part is the hours; the fraction digits,
                // taken as hundredths, become minutes through × 0.6 and CustomerUtils.round2.
                double estimateTime = getSumOfEstimatedHours();
                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
                String timeInMinStr = CustomerUtils.precision5.format(estimateTime);
                String[] estimateTimeParts = timeInMinStr.split("\\.");
                String timeInMin = estimateTimeParts[1];
                StringBuilder formatedTime = new StringBuilder();
                if (timeInMin != null && timeInMin.length() > 0) {
                    double increaseBy = 0;
                    increaseBy = Integer.parseInt(timeInMin);
                    String converted = CustomerUtils.round2(increaseBy * 0.6).toString();
                    String[] convertedParts = converted.split("\\.");
                    // Zero hours prints as a two-digit "00", then the minutes, then the minute
                    // suffix. Otherwise the hour count is followed by the hour suffix. Minutes are
                    // appended as ":MM" only when they are not zero.
                    if (Integer.parseInt(estimateTimeParts[0]) == 0) {
                        formatedTime.append(CustomerUtils.twoDigitString(Integer.parseInt(estimateTimeParts[0])));
                    } else {
                        formatedTime.append(Integer.parseInt(estimateTimeParts[0]));
                    }
                    if (convertedParts[0] != null && convertedParts[0].length() > 0 && !convertedParts[0].equalsIgnoreCase("0")) {
                        formatedTime.append(":").append(CustomerUtils.twoDigitString(Integer.parseInt(convertedParts[0])));
                    }
                    if (Integer.parseInt(estimateTimeParts[0]) == 0) {
                        formatedTime.append(getString(R.string.utils_min));
                    } else {
                        formatedTime.append(getString(R.string.utils_h));
                    }
                }
                tv_est_duration.setText(formatedTime.toString());
                // No day has come from a stored slot or a request yet. Today is shown with an
                // empty time, and the arrow stays hidden until a time is picked.
                if (selectedDate == null) {
                    selectedDate = new Date();
                    tv_month_of_year.setText(CustomerUtils.sdfDateFullMonthYear.format(selectedDate));
                    String availability = sdfDateFormat.format(selectedDate) + "\n - ";
                    tv_est_time.setText(availability);
                    if (getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                        ((MakeBookingActivity) getActivity()).hideNextArrow();
                    }
                }
            }

            // The hours list scrolls horizontally; its adapter is replaced each time a day's hours
            // arrive.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            rv_hours.setHasFixedSize(true);
            rv_hours.setLayoutManager(layoutManager);
            // Picking a day clears the slot, so the 1970 check fails, hides the arrow and fetches
            // that day's hours. For packages it also shows the day's month and year as the first
            // booking date.
            weekCalendar.setWeekListener(new WeekCalendar.WeekListener() {
                @Override
                public void onDateSelected(DateTime dateTime) {
                    selectedDate = dateTime.toDate();
                    tv_month_of_year.setText(CustomerUtils.sdfDateFullMonthYear.format(selectedDate));
                    String availability = sdfDateFormat.format(selectedDate) + "\n - ";
                    tv_est_time.setText(availability);
                    tv_est_time.setVisibility(View.VISIBLE);
                    if (date_start_time != null) {
                        date_start_time.clear();
                    }
                    if (getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                        ((MakeBookingActivity) getActivity()).hideNextArrow();
                    }
                    // Without a connection only a message is shown, and the hours list keeps what
                    // it already had.
                    if (MainApplication.isConnected) {
                        requestAvailableHours();
                    } else {
                        MsgWrapper.MsgNoInternetConnection();
                    }
                    if (service_package) {
                        org.joda.time.format.DateTimeFormatter formatter = org.joda.time.format.DateTimeFormat.forPattern("MMM yyyy");
                        tv_first_booking_date.setText(formatter.print(dateTime));
                    }
                }

                @Override
                public void onCalendarScroll(DateTime dateTime) {

                }

                @Override
                public void onChangeViewPager(Config.ViewPagerType viewPagerType) {

                }
            });
            rl_select_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker();
                }
            });

            // Next and previous taps in the activity are routed to onNextClick and onPrevClick,
            // but only when the last activity is a MakeBookingActivity.
            if (MainApplication.sLastActivity instanceof MakeBookingActivity) {
                ((MakeBookingActivity) MainApplication.sLastActivity).setOnNextClickListener(this);
                ((MakeBookingActivity) MainApplication.sLastActivity).setOnPrevClickListener(this);
            }
            // The link asks for the next free day after selectedDate.
            tv_next_available.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainApplication.isConnected) {
                        requestNextAvailableDay();
                    } else {
                        MsgWrapper.MsgNoInternetConnection();
                    }
                }
            });

            // The repeat section needs three things: the multiple-bookings setting, no chosen
            // service that disallows recurring, and no package. allowRecurring is recomputed only
            // in the not-decide-later branch above.
            if (isMultipleBookings && allowRecurring && !service_package) {
                ll_repeat_bookings.setVisibility(View.VISIBLE);
                prepareRepeatBooking();
            } else {
                ll_repeat_bookings.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Opens a date picker at the calendar's current selection, Config.selectionDate. The chosen
     * date reaches the calendar as a day click at midnight after the pager has moved to its week,
     * and the package's first booking label shows its month and year.
     */
    public void showDatePicker() {
        try {
            DateTime dateTime = Config.selectionDate;
            datePickerDialog = new DatePickerDialog(MainApplication.sLastActivity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    DateTime date = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0, 0);
                    weekCalendar.setWeekViewPagerPosition(Utils.weekPositionFromFirstDateOfWeek(date), false);
                    datePickerDialog.dismiss();
                    weekCalendar.onDayClick(date);
                    org.joda.time.format.DateTimeFormatter formatter = org.joda.time.format.DateTimeFormat.forPattern("MMM yyyy");
                    tv_first_booking_date.setText(formatter.print(date));
                }
            }, dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());

            Calendar today = Calendar.getInstance();
            today.add(Calendar.YEAR, -1);
            today.add(Calendar.DATE, +6);

            Calendar today_plus_one_year = Calendar.getInstance();
            today_plus_one_year.add(Calendar.YEAR, +1);
            today_plus_one_year.add(Calendar.DATE, -5);

            // The range runs from now less one second up to one year less five days from today.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            datePickerDialog.getDatePicker().setMaxDate(today_plus_one_year.getTimeInMillis());
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Fetches the selected day's unavailable periods on a new thread and turns them into free
     * start hours. The network call blocks that thread, and every view change is posted through
     * MainApplication.sLastActivity.runOnUiThread. The response is kept in the static
     * CustomerUtils.unavailablesForDate. Both an error type and an empty period list show the
     * no-hours message together with the next-available link.
     */
    private void requestAvailableHours() {
        try {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    if (MainApplication.sLastActivity != null) {
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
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
                    // The request carries the ids of the chosen services, the address fields of
                    // the new booking and the total estimated hours.
                    List<Integer> serviceIds = new ArrayList<>();
                    for (int i = 0; i < CustomerUtils.newBookingServicesList.size(); i++) {
                        serviceIds.add(CustomerUtils.newBookingServicesList.get(i).getServiceID());
                    }
                    // With no day chosen the request uses today, and selectedDate is set to it so
                    // that getAvailableHour filters past hours against the same day.
                    if (selectedDate != null) {
                        CustomerUtils.unavailablesForDate = RequestWrapper.getUnavailablesForDate(
                                serviceIds, CustomerUtils.newBooking.getBookingPostCode(), selectedDate, CustomerUtils.newBooking.getBookingState(), CustomerUtils.newBooking.getBookingSubUrb(),
                                CustomerUtils.newBooking.getBookingCityId(), getSumOfEstimatedHours()
                        );
                    } else {
                        selectedDate = new Date();
                        CustomerUtils.unavailablesForDate = RequestWrapper.getUnavailablesForDate(
                                serviceIds, CustomerUtils.newBooking.getBookingPostCode(), selectedDate, CustomerUtils.newBooking.getBookingState(), CustomerUtils.newBooking.getBookingSubUrb(),
                                CustomerUtils.newBooking.getBookingCityId(), getSumOfEstimatedHours()
                        );
                    }
                    if (CustomerUtils.unavailablesForDate != null) {
                        // The periods are read before the type is checked; an error type ignores
                        // them.
                        List<GetUnavailablesForDate.ResultObject> unavailables_list = CustomerUtils.unavailablesForDate.getUnavailablePeriods();
                        if (CustomerUtils.unavailablesForDate.getType() != null) {
                            switch (CustomerUtils.unavailablesForDate.getType()) {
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
                                    if (unavailables_list == null || unavailables_list.size() == 0) {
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
                                    } else {
                                        // The periods become quarter-encoded start and end lists,
                                        // which getAvailableHour merges into the free start hours.
                                        // This runs on the worker thread, and only the adapter
                                        // update is posted.
                                        List<Double> unavailables_start_time = new ArrayList<>();
                                        List<Double> unavailables_end_time = new ArrayList<>();
                                        setUnAvailableHour(unavailables_list, unavailables_start_time, unavailables_end_time);
                                        // Without a job length no free hours can be worked out, so
                                        // this branch is skipped.
                                        if (jobTimeInterval != null) {
                                            ArrayList<Double> hours = getAvailableHour(unavailables_start_time, unavailables_end_time);
                                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pb_get_data.setVisibility(View.GONE);
                                                    try {
                                                        if (hours.size() != 0) {
                                                            rv_hours.setVisibility(View.VISIBLE);
                                                            tv_no_hours_availability.setVisibility(View.GONE);
                                                            adapter = new HoursAvailabilityAdapter(hours, jobTimeInterval, getActivity());
                                                            adapter.setOnShareClickedListener(CustomerAvailabilityFragment.this);
                                                            rv_hours.setAdapter(adapter);

                                                        } else {
                                                            rv_hours.setVisibility(View.GONE);
                                                            tv_no_hours_availability.setVisibility(View.VISIBLE);
                                                        }
                                                        tv_next_available.setVisibility(View.VISIBLE);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                    }
                                                }
                                            });
                                            // With a stored start time, the arrow comes back only
                                            // when the shown day is the stored slot's day. In
                                            // addition, either the edited booking must still have
                                            // the same total hours, or the stored hour must be one
                                            // of the free start hours.
                                            if (CustomerUtils.newBooking.getStartTime() > 0 && getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Calendar startCal = Calendar.getInstance();
                                                        startCal.setTime(new Date(CustomerUtils.newBooking.getStartTime()));

                                                        // -1 marks that no booking is being edited, so the
                                                        // equality checks below fail for new bookings.
                                                        double total_es_hours = -1;
                                                        try {
                                                            if (CustomerUtils.booking != null && CustomerUtils.booking.getBookingService() != null) {
                                                                total_es_hours = 0;
                                                                for (BookingService service : CustomerUtils.booking.getBookingService()) {
                                                                    total_es_hours += service.getEstimate_hours();
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            FirebaseCrashlytics.getInstance().recordException(e);
                                                        }
                                                        if (getActivity() != null && total_es_hours >= 0 && total_es_hours == jobTimeInterval && getActivity() != null) {
                                                            tv_est_duration.setVisibility(View.VISIBLE);
                                                            tv_est_time.setVisibility(View.VISIBLE);
                                                        }
                                                        Log.i("dfff", "" + (double) startCal.get(Calendar.HOUR_OF_DAY));
                                                        Log.i(TAG, "run: " + sdfDateFormat.format(selectedDate) + "*****" + sdfDateFormat.format(startCal.getTime()));
                                                        // Days are compared as strings printed with the
                                                        // user's date format, so only the calendar day
                                                        // matters, not the time.
                                                        if (CustomerUtils.booking != null && CustomerUtils.booking.getBooking_start() != null &&
                                                                total_es_hours >= 0 && total_es_hours == jobTimeInterval && sdfDateFormat.format(selectedDate).equals(
                                                                sdfDateFormat.format(startCal.getTime()))) {
                                                            tv_est_time.setVisibility(View.VISIBLE);
                                                            if (getActivity() != null && getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                                                                ((MakeBookingActivity) getActivity()).showNextArrow();
                                                            }
                                                        } else if (sdfDateFormat.format(selectedDate).equals(
                                                                sdfDateFormat.format(startCal.getTime())) && hours.contains((double) startCal.get(Calendar.HOUR_OF_DAY))) {
                                                            // Reached when the stored hour, taken as a whole
                                                            // number such as 9.0, is among the free start hours;
                                                            // the minutes of the stored start are not checked.
                                                            tv_est_time.setVisibility(View.VISIBLE);
                                                            if (getActivity() != null && getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                                                                ((MakeBookingActivity) getActivity()).showNextArrow();
                                                            }
                                                        }
                                                    }
                                                });
                                            } else {
                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // With no stored start, a slot picked earlier on
                                                        // this page is shown again with its date and times;
                                                        // otherwise the arrow stays hidden.
                                                        if (date_start_time != null && date_start_time.get(Calendar.YEAR) != 1970) {
                                                            tv_est_duration.setVisibility(View.VISIBLE);
                                                            tv_est_time.setVisibility(View.VISIBLE);
                                                            String startTimeStr = sdfTimeFormat.format(date_start_time.getTime());
                                                            String endTimeStr = sdfTimeFormat.format(date_end_time.getTime());
                                                            String availability = sdfDateFormat.format(date_start_time.getTime()) + "\n" + startTimeStr + " - " + endTimeStr;
                                                            tv_est_time.setText(availability);
                                                            if (getActivity() != null && getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                                                                ((MakeBookingActivity) getActivity()).showNextArrow();
                                                            }
                                                        } else {
                                                            if (getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                                                                ((MakeBookingActivity) getActivity()).hideNextArrow();
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    } else {
                        // A null response shows a server error message and stops the spinner.
                        MsgWrapper.MsgWrongFromServer();
                        if (MainApplication.sLastActivity != null) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pb_get_data.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            });
            t.start();
        } catch (Exception e) {
            // Only failures before the thread starts land here; exceptions inside run() are not
            // caught by this block.
            MsgWrapper.MsgWrongFromServer();
            if (MainApplication.sLastActivity != null) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_get_data.setVisibility(View.GONE);
                    }
                });
            }
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Asks the server for the nearest day with room for the job, without sending a day, and shows
     * that day's hours. Only setData with callRequest true calls it.
     */
    private void requestNearestAvailableDay() {
        try {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    if (MainApplication.sLastActivity != null) {
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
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
                    List<Integer> serviceIds = new ArrayList<>();
                    for (int i = 0; i < CustomerUtils.newBookingServicesList.size(); i++) {
                        serviceIds.add(CustomerUtils.newBookingServicesList.get(i).getServiceID());
                    }
                    // The nearest-day call sends no date; the server's available date comes back
                    // together with the periods.
                    CustomerUtils.unavailablesForDate = RequestWrapper.getUnavailablesForDateNearest(
                            serviceIds, CustomerUtils.newBooking.getBookingPostCode(), getSumOfEstimatedHours(), CustomerUtils.newBooking.getBookingState(), CustomerUtils.newBooking.getBookingSubUrb(),
                            CustomerUtils.newBooking.getBookingCityId());
                    if (CustomerUtils.unavailablesForDate != null) {
                        // With neither periods nor a day, nothing free was found. The
                        // next-available link is hidden because there is no day to continue from.
                        if (CustomerUtils.unavailablesForDate.getUnavailablePeriods().isEmpty() && CustomerUtils.unavailablesForDate.getAvailableDate() == null) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pb_get_data.setVisibility(View.GONE);
                                    try {
                                        rv_hours.setVisibility(View.GONE);
                                        tv_no_hours_availability.setVisibility(View.VISIBLE);
                                        tv_next_available.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            });

                        } else {
                            // The returned day becomes selectedDate before getAvailableHour runs,
                            // because that method compares it with today to drop past hours.
                            selectedDate = CustomerUtils.unavailablesForDate.getAvailableDate();
                            List<GetUnavailablesForDate.ResultObject> unavailables_list = CustomerUtils.unavailablesForDate.getUnavailablePeriods();
                            if (CustomerUtils.unavailablesForDate.getType() != null) {
                                switch (CustomerUtils.unavailablesForDate.getType()) {
                                    case error:
                                        if (MainApplication.sLastActivity != null) {
                                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        pb_get_data.setVisibility(View.GONE);
                                                        rv_hours.setVisibility(View.GONE);
                                                        tv_no_hours_availability.setVisibility(View.VISIBLE);
                                                        if (CustomerUtils.unavailablesForDate.getAvailableDate() == null) {
                                                            tv_next_available.setVisibility(View.GONE);
                                                        } else {
                                                            tv_next_available.setVisibility(View.VISIBLE);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                    }
                                                }
                                            });
                                        }
                                        break;
                                    case success:
                                        if (unavailables_list == null || unavailables_list.size() == 0) {
                                            if (MainApplication.sLastActivity != null) {
                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            pb_get_data.setVisibility(View.GONE);
                                                            rv_hours.setVisibility(View.GONE);
                                                            tv_no_hours_availability.setVisibility(View.VISIBLE);
                                                            if (CustomerUtils.unavailablesForDate.getAvailableDate() == null) {
                                                                tv_next_available.setVisibility(View.GONE);
                                                            } else {
                                                                tv_next_available.setVisibility(View.VISIBLE);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            FirebaseCrashlytics.getInstance().recordException(e);
                                                        }
                                                    }
                                                });
                                            }
                                        } else {
                                            List<Double> unavailables_start_time = new ArrayList<>();
                                            List<Double> unavailables_end_time = new ArrayList<>();
                                            setUnAvailableHour(unavailables_list, unavailables_start_time, unavailables_end_time);
                                            if (jobTimeInterval != null) {
                                                ArrayList<Double> hours = getAvailableHour(unavailables_start_time, unavailables_end_time);
                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pb_get_data.setVisibility(View.GONE);
                                                        try {
                                                            if (hours.size() != 0) {
                                                                rv_hours.setVisibility(View.VISIBLE);
                                                                tv_no_hours_availability.setVisibility(View.GONE);
                                                                adapter = new HoursAvailabilityAdapter(hours, jobTimeInterval, getActivity());
                                                                adapter.setOnShareClickedListener(CustomerAvailabilityFragment.this);
                                                                rv_hours.setAdapter(adapter);
                                                                // The calendar, month header and time label move to
                                                                // the returned day. Any earlier slot is cleared so
                                                                // the arrow waits for a new pick.
                                                                selectedDate = CustomerUtils.unavailablesForDate.getAvailableDate();
                                                                weekCalendar.setSelectedDate(selectedDate);
                                                                tv_month_of_year.setText(CustomerUtils.sdfDateFullMonthYear.format(selectedDate));
                                                                String availability = sdfDateFormat.format(selectedDate) + "\n - ";
                                                                tv_est_time.setText(availability);
                                                                tv_est_time.setVisibility(View.VISIBLE);
                                                                if (date_start_time != null) {
                                                                    date_start_time.clear();
                                                                }
                                                                if (getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                                                                    ((MakeBookingActivity) getActivity()).hideNextArrow();
                                                                }
                                                                tv_next_available.setVisibility(View.VISIBLE);
                                                            } else {
                                                                rv_hours.setVisibility(View.GONE);
                                                                tv_no_hours_availability.setVisibility(View.VISIBLE);
                                                                // The link stays visible only when the server named
                                                                // a day to continue from.
                                                                if (CustomerUtils.unavailablesForDate.getAvailableDate() == null) {
                                                                    tv_next_available.setVisibility(View.GONE);
                                                                } else {
                                                                    tv_next_available.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            FirebaseCrashlytics.getInstance().recordException(e);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    } else {
                        // A null response also hides the link, since there is no day to continue
                        // from.
                        MsgWrapper.MsgWrongFromServer();
                        if (MainApplication.sLastActivity != null) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pb_get_data.setVisibility(View.GONE);
                                    tv_next_available.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            });
            t.start();
        } catch (Exception e) {
            MsgWrapper.MsgWrongFromServer();
            if (MainApplication.sLastActivity != null) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_get_data.setVisibility(View.GONE);
                    }
                });
            }
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Asks for the next free day after selectedDate and shows its hours, the same way as the
     * nearest-day request. It then replays a stored slot when that slot falls on the returned day.
     */
    private void requestNextAvailableDay() {
        try {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    if (MainApplication.sLastActivity != null) {
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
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
                    List<Integer> serviceIds = new ArrayList<>();
                    for (int i = 0; i < CustomerUtils.newBookingServicesList.size(); i++) {
                        serviceIds.add(CustomerUtils.newBookingServicesList.get(i).getServiceID());
                    }
                    // selectedDate is sent as the point to search from; it is replaced by the
                    // returned day before the hours are worked out.
                    CustomerUtils.unavailablesForDate = RequestWrapper.getUnavailablesForDateNextNearest(
                            serviceIds, CustomerUtils.newBooking.getBookingPostCode(), getSumOfEstimatedHours(),
                            selectedDate, CustomerUtils.newBooking.getBookingState(), CustomerUtils.newBooking.getBookingSubUrb(),
                            CustomerUtils.newBooking.getBookingCityId());
                    if (CustomerUtils.unavailablesForDate != null) {
                        if (CustomerUtils.unavailablesForDate.getUnavailablePeriods().isEmpty() && CustomerUtils.unavailablesForDate.getAvailableDate() == null) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pb_get_data.setVisibility(View.GONE);
                                    try {
                                        rv_hours.setVisibility(View.GONE);
                                        tv_no_hours_availability.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            });

                        } else {
                            // As in the nearest-day request, the returned day replaces
                            // selectedDate before getAvailableHour runs.
                            selectedDate = CustomerUtils.unavailablesForDate.getAvailableDate();
                            List<GetUnavailablesForDate.ResultObject> unavailables_list = CustomerUtils.unavailablesForDate.getUnavailablePeriods();
                            if (CustomerUtils.unavailablesForDate.getType() != null) {
                                switch (CustomerUtils.unavailablesForDate.getType()) {
                                    case error:
                                        if (MainApplication.sLastActivity != null) {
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
                                        }
                                        break;
                                    case success:
                                        if (unavailables_list == null || unavailables_list.size() == 0) {
                                            if (MainApplication.sLastActivity != null) {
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
                                            }
                                        } else {
                                            List<Double> unavailables_start_time = new ArrayList<>();
                                            List<Double> unavailables_end_time = new ArrayList<>();
                                            setUnAvailableHour(unavailables_list, unavailables_start_time, unavailables_end_time);
                                            if (jobTimeInterval != null) {
                                                ArrayList<Double> hours = getAvailableHour(unavailables_start_time, unavailables_end_time);
                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pb_get_data.setVisibility(View.GONE);
                                                        try {
                                                            if (hours.size() != 0) {
                                                                rv_hours.setVisibility(View.VISIBLE);
                                                                tv_no_hours_availability.setVisibility(View.GONE);
                                                                adapter = new HoursAvailabilityAdapter(hours, jobTimeInterval, getActivity());
                                                                adapter.setOnShareClickedListener(CustomerAvailabilityFragment.this);
                                                                rv_hours.setAdapter(adapter);
                                                                selectedDate = CustomerUtils.unavailablesForDate.getAvailableDate();
                                                                weekCalendar.setSelectedDate(selectedDate);
                                                                tv_month_of_year.setText(CustomerUtils.sdfDateFullMonthYear.format(selectedDate));
                                                                String availability = sdfDateFormat.format(selectedDate) + "\n - ";
                                                                tv_est_time.setText(availability);
                                                                tv_est_time.setVisibility(View.VISIBLE);
                                                                if (date_start_time != null) {
                                                                    date_start_time.clear();
                                                                }
                                                                if (getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                                                                    ((MakeBookingActivity) getActivity()).hideNextArrow();
                                                                }
                                                            } else {
                                                                rv_hours.setVisibility(View.GONE);
                                                                tv_no_hours_availability.setVisibility(View.VISIBLE);
                                                            }
                                                            // On success the link always stays visible, so the
                                                            // user can keep stepping to later days.
                                                            tv_next_available.setVisibility(View.VISIBLE);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            FirebaseCrashlytics.getInstance().recordException(e);
                                                        }
                                                    }
                                                });

                                                // Runs the same stored-slot check as
                                                // requestAvailableHours, against the day just
                                                // returned.
                                                if (CustomerUtils.newBooking.getStartTime() > 0 && getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Calendar startCal = Calendar.getInstance();
                                                            startCal.setTime(new Date(CustomerUtils.newBooking.getStartTime()));
                                                            double total_es_hours = -1;
                                                            try {
                                                                if (CustomerUtils.booking != null && CustomerUtils.booking.getBookingService() != null) {
                                                                    total_es_hours = 0;
                                                                    for (BookingService service : CustomerUtils.booking.getBookingService()) {
                                                                        total_es_hours += service.getEstimate_hours();
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                FirebaseCrashlytics.getInstance().recordException(e);
                                                            }
                                                            if (getActivity() != null && total_es_hours >= 0 && total_es_hours == jobTimeInterval && getActivity() != null) {
                                                                tv_est_duration.setVisibility(View.VISIBLE);
                                                                tv_est_time.setVisibility(View.VISIBLE);
                                                            }
                                                            selectedDate = CustomerUtils.unavailablesForDate.getAvailableDate();
                                                            Log.i("dfff", "" + (double) startCal.get(Calendar.HOUR_OF_DAY));
                                                            Log.i(TAG, "run: " + sdfDateFormat.format(selectedDate) + "*****" + sdfDateFormat.format(startCal.getTime()));
                                                            if (CustomerUtils.booking != null && CustomerUtils.booking.getBooking_start() != null &&
                                                                    total_es_hours >= 0 && total_es_hours == jobTimeInterval && sdfDateFormat.format(selectedDate).equals(
                                                                    sdfDateFormat.format(startCal.getTime()))) {
                                                                tv_est_time.setVisibility(View.VISIBLE);
                                                                if (getActivity() != null && getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                                                                    ((MakeBookingActivity) getActivity()).showNextArrow();
                                                                }
                                                            } else if (sdfDateFormat.format(selectedDate).equals(
                                                                    sdfDateFormat.format(startCal.getTime())) && hours.contains((double) startCal.get(Calendar.HOUR_OF_DAY))) {
                                                                tv_est_time.setVisibility(View.VISIBLE);
                                                                if (getActivity() != null && getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                                                                    ((MakeBookingActivity) getActivity()).showNextArrow();
                                                                }
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (date_start_time != null && date_start_time.get(Calendar.YEAR) != 1970) {
                                                                tv_est_duration.setVisibility(View.VISIBLE);
                                                                tv_est_time.setVisibility(View.VISIBLE);
                                                                String startTimeStr = sdfTimeFormat.format(date_start_time.getTime());
                                                                String endTimeStr = sdfTimeFormat.format(date_end_time.getTime());
                                                                String availability = sdfDateFormat.format(date_start_time.getTime()) + "\n" + startTimeStr + " - " + endTimeStr;
                                                                tv_est_time.setText(availability);
                                                                if (getActivity() != null && getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                                                                    ((MakeBookingActivity) getActivity()).showNextArrow();
                                                                }
                                                            } else {
                                                                if (getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                                                                    ((MakeBookingActivity) getActivity()).hideNextArrow();
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    } else {
                        MsgWrapper.MsgWrongFromServer();
                        if (MainApplication.sLastActivity != null) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pb_get_data.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            });
            t.start();
        } catch (Exception e) {
            MsgWrapper.MsgWrongFromServer();
            if (MainApplication.sLastActivity != null) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_get_data.setVisibility(View.GONE);
                    }
                });
            }
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Turns server periods given as "H:MM" texts into quarter-encoded hours, where the fraction
     * digits are the minutes rounded up to a quarter. Minute 0 stays, 1–15 gives .15, 16–30 gives
     * .30, 31–45 gives .45, and later minutes move to the next hour. So 09:10–17:50 becomes
     * 9.15–18.
     */
    public void setUnAvailableHour(List<GetUnavailablesForDate.ResultObject> unavailables_list, List<Double> unavailables_start_time, List<Double> unavailables_end_time) {
        try {
            for (int i = 0; i < unavailables_list.size(); i++) {
                String[] startTimeParts = unavailables_list.get(i).getStartTime().split(":");
                double hours = Integer.parseInt(startTimeParts[0]);
                double minutes = Integer.parseInt(startTimeParts[1]);
                if (minutes == 00) {
                    unavailables_start_time.add(hours);
                } else if (minutes >= 0 && minutes <= 15) {
                    unavailables_start_time.add(hours + .15);
                } else if (minutes > 15 && minutes <= 30) {
                    unavailables_start_time.add(hours + .30);
                } else if (minutes > 30 && minutes <= 45) {
                    unavailables_start_time.add(hours + .45);
                } else {
                    unavailables_start_time.add(hours + 1);
                }
                String[] endTimeParts = unavailables_list.get(i).getEndTime().split(":");
                // startHours keeps the start hour. An end at hour 0 after a later start means the
                // period runs to midnight, so 22:00–00:00 becomes 22–24.
                double startHours = hours;
                minutes = Integer.parseInt(endTimeParts[1]);
                hours = Integer.parseInt(endTimeParts[0]);
                if (startHours > 0 && hours == 00) {
                    hours = 24;
                }
                if (minutes == 00) {
                    unavailables_end_time.add(hours);
                } else if (minutes >= 0 && minutes <= 15) {
                    unavailables_end_time.add(hours + .15);
                } else if (minutes > 15 && minutes <= 30) {
                    unavailables_end_time.add(hours + .30);
                } else if (minutes > 30 && minutes <= 45) {
                    unavailables_end_time.add(hours + .45);
                } else {
                    // Past 45 minutes the end rounds up to the next hour, except when the start
                    // hour was 24, where the hour is kept as it is.
                    if (startHours == 24) {
                        unavailables_end_time.add(hours);
                    } else {
                        unavailables_end_time.add(hours + 1);
                    }
                }
            }
        } catch (Exception e) {
            // A text that fails to parse stops the loop. Periods already added are kept, and the
            // boundary entries below are still appended.
            e.printStackTrace();
        }
        // Zero-length periods at 0 and 24 act as the edges of the day. A free stretch at the start
        // or end of the day is therefore bounded by a period, and the lists are never empty.
        unavailables_start_time.add(Double.valueOf(0));
        unavailables_end_time.add(Double.valueOf(0));
        unavailables_start_time.add(Double.valueOf(24));
        unavailables_end_time.add(Double.valueOf(24));
    }

    /**
     * Works out the free start hours for selectedDate from the quarter-encoded lists. Periods are
     * sorted by start, overlapping ones are merged, and then any two with less free time between
     * them than the job are merged as well. Each remaining gap yields its end value and the whole
     * hours after it, less the last ceil(job) entries. For 0–9 and 13–24 with a 2-hour job, the
     * gap gives 9, 10, 11, 12, 13 and the trim leaves 9, 10, 11.
     */
    public ArrayList<Double> getAvailableHour(List<Double> unavailables_start_time, List<Double> unavailables_end_time) {
        unPeriods.clear();
        try {
            List<UnavailablePeriod> periods = new ArrayList<>();
            for (int i = 0; i < unavailables_start_time.size(); i++) {
                periods.add(
                        new UnavailablePeriod(unavailables_start_time.get(i), unavailables_end_time.get(i))
                );
            }
            // Sorting on the encoded start works because the encoding keeps order within an hour:
            // 9.15 < 9.30 < 9.45 < 10.
            Collections.sort(periods, new Comparator<UnavailablePeriod>() {
                @Override
                public int compare(UnavailablePeriod p1, UnavailablePeriod p2) {
                    return Double.compare(p1.getStart(), p2.getStart());
                }
            });
            if (!periods.isEmpty()) {
                unPeriods.addAll(periods);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            for (int i = 0; i < unPeriods.size(); i++) {
                boolean mergeYes = false;
                // isOverlapped is inclusive, so touching periods such as 9–10 and 10–12 merge into
                // 9–12.
                for (int j = i; j < unPeriods.size(); j++) {
                    if (i != j && j < unPeriods.size() && isOverlapped(
                            unPeriods.get(i).getStart(),
                            unPeriods.get(i).getEnd(),
                            unPeriods.get(j).getStart(),
                            unPeriods.get(j).getEnd())) {
                        double start_time = getSmaller(unPeriods.get(i).getStart(), unPeriods.get(j).getStart());
                        double end_time = getLarger(unPeriods.get(i).getEnd(), unPeriods.get(j).getEnd());
                        unPeriods.get(i).setStart(start_time);
                        unPeriods.get(i).setEnd(end_time);
                        unPeriods.remove(j);
                        mergeYes = true;
                        break;
                    }
                }
                // After a merge the scan starts again from the first period
                if (mergeYes) {
                    i = -1;
                }
            }
            for (int i = 0; i < unPeriods.size(); i++) {
                boolean mergeYes = false;
                for (int j = i; j < unPeriods.size(); j++) {
                    // The second pass merges periods whose gap is shorter than the job. With a
                    // 2-hour job, 9–10 and 11.30–13 leave 1.5 real hours between them and become
                    // 9–13.
                    if (i != j && j < unPeriods.size() &&
                            getSpaceBetween(unPeriods.get(i), unPeriods.get(j)) < jobTimeInterval) {
                        double start_time = getSmaller(unPeriods.get(i).getStart(), unPeriods.get(j).getStart());
                        double end_time = getLarger(unPeriods.get(i).getEnd(), unPeriods.get(j).getEnd());
                        unPeriods.get(i).setStart(start_time);
                        unPeriods.get(i).setEnd(end_time);
                        unPeriods.remove(j);
                        mergeYes = true;
                        break;
                    }
                }
                if (mergeYes) {
                    i = -1;
                }
            }
            // When the first or last free stretch of the day is shorter than the job, the edge
            // period is widened to 0 or to 24. A single remaining period with both edges too short
            // then covers the whole day.
            if (unPeriods.get(0).getStart() - 0 < jobTimeInterval) {
                unPeriods.get(0).setStart(0);
            }
            if (24 - unPeriods.get(unPeriods.size() - 1).getEnd() < jobTimeInterval) {
                unPeriods.get(unPeriods.size() - 1).setEnd(24);
            }
            if (unPeriods.size() == 1 && unPeriods.get(0).getStart() - 0 < jobTimeInterval && 24 - unPeriods.get(0).getEnd() < jobTimeInterval) {
                unPeriods.get(0).setStart(0);
                unPeriods.get(0).setEnd(24);
            }
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            indexOutOfBoundsException.printStackTrace();
        }
        ArrayList<Double> available_hours = new ArrayList<>();
        for (int i = 0; i < unPeriods.size(); i++) {
            Log.i(TAG, "Unavailable_hours: " + unPeriods.get(i).getStart() + "****" + unPeriods.get(i).getEnd());
            if (unPeriods.size() > i + 1) {
                // diff counts whole hours from the end of one period to the start of the next, and
                // a fractional end is truncated. So 10.30 to 13 gives 3 and adds 10.30, 11, 12 and
                // 13.
                int diff = (int) unPeriods.get(i + 1).getStart() - (int) unPeriods.get(i).getEnd();
                double hours = unPeriods.get(i).getEnd();
                int temp_hour = (int) hours;

                // When the selected day is today, an hour is kept only if its whole hour is at
                // least the current hour. At 14:20 the start 14 is kept but 13 is not. Other days
                // keep every hour.
                String date_selected = CustomerUtils.sdfDate.format(selectedDate);
                String date_current = CustomerUtils.sdfDate.format(Calendar.getInstance().getTime());
                if (date_selected.equalsIgnoreCase(date_current) && ((temp_hour) >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY))) {
                    available_hours.add(hours);
                } else if (!date_selected.equalsIgnoreCase(date_current)) {
                    available_hours.add(hours);
                }
                // Adds each whole hour after the gap's start, up to and including the whole start
                // hour of the next period; the trim below removes the ones that are too late.
                for (int j = 0; j < diff; j++) {
                    ++temp_hour;
                    if (date_selected.equalsIgnoreCase(date_current) && ((temp_hour) >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY))) {
                        available_hours.add(Double.parseDouble(String.valueOf(temp_hour)));
                    } else if (!date_selected.equalsIgnoreCase(date_current)) {
                        available_hours.add(Double.parseDouble(String.valueOf(temp_hour)));
                    }
                }
                // Drops the last ceil(job) entries of the list; a 1.5-hour job removes two. When
                // this gap added at least that many, these are its latest starts, which would run
                // into the next period.
                if (available_hours.size() != 0) {
                    int startIndex = available_hours.size() - 1;
                    for (int j = 0; startIndex >= 0; startIndex--, j++) {
                        if (j == Math.ceil(jobTimeInterval)) {
                            break;
                        }
                        available_hours.remove(startIndex);
                    }
                }
            }
        }
        if (available_hours.size() != 0) {
            for (int i = 0; i < available_hours.size(); i++) {
                Log.i(TAG, "available_hours: " + available_hours.get(i));
            }
        }
        return available_hours;
    }


    /**
     * Free time between two periods, where period1 starts first and period2 ends last: the span
     * from period1's start to period2's end, minus both lengths. For 9–10 and 12–13 this is (13 −
     * 9) − (1 + 1) = 2. Quarter-encoded values are read as real hours, so 10.30 counts as 10.5.
     */
    double getSpaceBetween(UnavailablePeriod period1, UnavailablePeriod period2) {
        double start1 = toRealHours(period1.getStart()), end1 = toRealHours(period1.getEnd());
        double start2 = toRealHours(period2.getStart()), end2 = toRealHours(period2.getEnd());
        return end2 - start1 - (end1 - start1 + (end2 - start2));
    }

    /**
     * Turns a quarter-encoded value into real hours, so 10.30 becomes 10.5.
     */
    private double toRealHours(double value) {
        // Math.round recovers the minute digits despite binary fractions. 10.30 − 10 is slightly
        // above 0.3, times 100 rounds to 30, and 30 / 60 = 0.5.
        int hours = (int) value;
        return hours + Math.round((value - hours) * 100) / 60.0;
    }


    /**
     * Uses closed intervals, so periods that only touch count as overlapping; this lets the first
     * merge pass join back-to-back periods.
     */
    boolean isOverlapped(double start1, double end1, double start2, double end2) {
        return start1 <= end2 && start2 <= end1;
    }

    /**
     * Holds a mutable start and end in quarter-encoded hours. The merge passes rewrite the earlier
     * period of a pair in place and remove the later one.
     */
    private class UnavailablePeriod {
        double start;
        double end;

        UnavailablePeriod(double start, double end) {
            this.start = start;
            this.end = end;
        }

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

    /**
     * The merge passes use this and getLarger to take the earliest start and the latest end of two
     * periods.
     */
    double getSmaller(double a, double b) {
        return a < b ? a : b;
    }

    double getLarger(double a, double b) {
        return a > b ? a : b;
    }

    /**
     * Sums the estimates stored with the new booking's services, a copy that onNextClick makes.
     * setData uses it to tell whether the current selection now needs more hours.
     */
    private double getSumOfEstimatedHoursFromNewBooking() {
        double totalEstimate = 0;
        try {
            if (CustomerUtils.newBooking.getNewBookingServices() != null) {
                for (NewBookingServices newBookingServices : CustomerUtils.newBooking.getNewBookingServices()) {
                    totalEstimate += newBookingServices.getEstimate_hours();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return totalEstimate;
    }

    /**
     * Sums the estimated hours of the current service list. As a side effect it lowers
     * allowRecurring when any service disallows recurring, and it never raises it. Callers that
     * need a fresh answer must reset the flag first, as setData does.
     */
    private double getSumOfEstimatedHours() {
        double _estimate_hours = 0;
        try {
            if (CustomerUtils.newBookingServicesList != null) {
                for (NewBookingServices newBookingServices : CustomerUtils.newBookingServicesList) {
                    _estimate_hours += newBookingServices.getEstimate_hours();
                    if (!newBookingServices.isAllow_recurring())
                        allowRecurring = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return _estimate_hours;
    }

    /**
     * Rounds half up to two places through a BigDecimal built from the decimal text, so 0.145
     * becomes 0.15. A BigDecimal built from the double itself would hold slightly less than 0.145
     * and round down.
     */
    private Double round2(Double d) {
        return new BigDecimal(d.toString()).
                setScale(2, RoundingMode.HALF_UP).
                doubleValue();
    }

    private String formatTime2(double estimate_hours) {
        int hrs = (int) estimate_hours;
        double minutes = estimate_hours % hrs;
        Log.i(TAG, "formatTime: " + round2(minutes));
        if (round2(minutes) == 0) {
            return hrs + ":00";
        } else if (round2(minutes) == .15d) {
            return hrs + ":15";
        } else if (round2(minutes) == 0.30d) {
            return hrs + ":30";
        } else if (round2(minutes) == 0.45d) {
            return hrs + ":45";
        }
        return hrs + ":45";
    }

    /**
     * Receives the chosen start and end, both "H:MM", through the listener set on the hours
     * adapter, and from setData when it replays a stored slot. The start minutes are used as
     * given. The end minutes are hundredths of an hour passed through convertNumberToMin, so
     * "11:50" ends at 11:30. Both times are placed on selectedDate, which must be set first.
     */
    @Override
    public void selectTime(String start_time_str, String end_time_str) {
        String startTimeParts[] = start_time_str.split(":"); //8:00
        String endTimeParts[] = end_time_str.split(":"); //9:00
        date_start_time = Calendar.getInstance();
        date_start_time.setTime(selectedDate);
        date_start_time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTimeParts[0]));
        date_start_time.set(Calendar.MINUTE, Integer.parseInt(startTimeParts[1]));
        date_start_time.set(Calendar.SECOND, 0);
        date_start_time.set(Calendar.MILLISECOND, 0);
        date_end_time = Calendar.getInstance();
        date_end_time.setTime(selectedDate);
        date_end_time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimeParts[0]));
        date_end_time.set(Calendar.MINUTE, Integer.parseInt(convertNumberToMin(endTimeParts[1])));
        date_end_time.set(Calendar.SECOND, 0);
        date_end_time.set(Calendar.MILLISECOND, 0);
        Log.i(TAG, TimeZone.getDefault() + "");
        Log.d(TAG, "Time: " + date_start_time.getTime());
        Log.d(TAG, "TimeInMillis: " + date_start_time.getTimeInMillis());
        Log.d(TAG, "DisplayName: " + date_start_time.getTimeZone().getDisplayName());
        String startTimeStr = sdfTimeFormat.format(date_start_time.getTime());
        String endTimeStr = sdfTimeFormat.format(date_end_time.getTime());
        String availability = sdfDateFormat.format(date_start_time.getTime()) + "\n" + startTimeStr + " - " + endTimeStr;
        tv_est_time.setText(availability);
        tv_month_of_year.setText(CustomerUtils.sdfDateFullMonthYear.format(date_start_time.getTime()));
        // The arrow is shown only for a real slot, and only while isShowArrow allows it.
        if (date_start_time != null && date_end_time != null && date_start_time.get(Calendar.YEAR) != 1970 && isShowArrow) {
            tv_est_time.setVisibility(View.VISIBLE);
            if (getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
                ((MakeBookingActivity) getActivity()).showNextArrow();
            }
        }
        // For a package, a picked time ends decide-later. Marking the button selected and then
        // clicking it runs the listener's branch that turns decide-later off.
        if (service_package) {
            btn_decide_later.setSelected(true);
            btn_decide_later.performClick();
        }
    }

    /**
     * Turns hundredths of an hour into whole minutes, truncating the result: "50" gives 30, "25"
     * gives 15, and "17" gives 10 (from 10.2).
     */
    private String convertNumberToMin(String min) {
        double num = Integer.parseInt((min));
        return String.valueOf(Double.valueOf(num * 0.6)).split("\\.")[0];
    }

    /**
     * Shows the given day's month and year in the header.
     */
    @Override
    public void setDateToPicker(DateTime date) {
        org.joda.time.format.DateTimeFormatter formatter = org.joda.time.format.DateTimeFormat.forPattern("MMM yyyy");
        tv_month_of_year.setText(formatter.print(date));
    }

    /**
     * This and dismissProgress post to the UI thread through the last activity, so worker threads
     * can call them; with no last activity they do nothing.
     */
    private void showProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (ll_progress != null) {
                            ll_progress.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void dismissProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (ll_progress != null) {
                            ll_progress.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Saves the slot through RequestWrapper.saveBookingDataByCustomer on a worker thread and, on
     * success code 1, moves the pager to the location page. When isAddEdit is 2 or 3, no request
     * is made and the pager moves at once. It returns false in every case; the page change is made
     * here directly.
     */
    private boolean saveBookingDataByCustomer() {
        if (MakeBookingActivity.isAddEdit == 2 || MakeBookingActivity.isAddEdit == 3) {
            if (getActivity() != null && getActivity() instanceof MakeBookingActivity)
                ((MakeBookingActivity) getActivity()).view_pager.setCurrentItem(((MakeBookingActivity) getActivity()).getFragmentPosition(CustomerLocationFragment.class.getSimpleName()));
            return false;
        }
        // isSaving is raised before the thread starts and lowered at the end of run(), whatever
        // the outcome.
        isSaving = true;
        Thread t = new Thread(new Runnable() {
            public void run() {
                isSaving = true;
                showProgress();
                FormBody.Builder body = new FormBody.Builder();
                // The form sends the estimate id as booking_id and the slot formatted with
                // CustomerUtils.sdfDateTimeToSend. date_start_time and date_end_time are read on
                // the worker thread, so they must still hold the slot when it runs.
                body.add("opcode", "1");
                body.add("is_free", "" + CustomerUtils.newBooking.isFree());
                body.add("booking_id", CustomerUtils.newBooking.getEstimate_id());
                body.add("booking_start", CustomerUtils.sdfDateTimeToSend.format(date_start_time.getTime()));
                body.add("booking_end", CustomerUtils.sdfDateTimeToSend.format(date_end_time.getTime()));
                NewBookingResponse newBookingResponse = RequestWrapper.saveBookingDataByCustomer(body);
                if (newBookingResponse != null) {
                    // Code 0 shows a server error, code 1 moves to the location page, and any
                    // other code only stops the progress.
                    switch (newBookingResponse.getSuccess()) {
                        case 0: {
                            isSaving = false;
                            MsgWrapper.MsgWrongFromServer();
                            break;
                        }
                        case 1: {
                            isSaving = false;
                            if (MainApplication.sLastActivity != null) {
                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (getActivity() != null && getActivity() instanceof MakeBookingActivity)
                                                ((MakeBookingActivity) getActivity()).view_pager.setCurrentItem(((MakeBookingActivity) getActivity()).getFragmentPosition(CustomerLocationFragment.class.getSimpleName()));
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
                } else {
                    MsgWrapper.MsgWrongFromServer();
                }
                isSaving = false;
                dismissProgress();
            }
        });
        t.start();
        return false;
    }

    /**
     * Stores the chosen slot in the shared booking state and routes to a save. The service list is
     * copied into the new booking first, even when no slot is chosen, so setData can later compare
     * estimates. The slot is written before the isSaving check, so a tap during a save still
     * updates the stored times. Every path returns false.
     */
    @Override
    public boolean onNextClick() {
        // This is a new list, so later additions or removals in the live service list leave the
        // stored baseline unchanged.
        ArrayList<NewBookingServices> newBookingServices = new ArrayList<>();
        if (CustomerUtils.newBookingServicesList != null)
            newBookingServices.addAll(CustomerUtils.newBookingServicesList);
        CustomerUtils.newBooking.setNewBookingServices(newBookingServices);
        // The cleared 1970 state counts as no slot.
        if (date_start_time == null || date_end_time == null || date_start_time.get(Calendar.YEAR) == 1970) {
            Snackbar.make(view, MainApplication.sLastActivity.getString(R.string.customerAvailabilityFragment_select_available_time), Snackbar.LENGTH_SHORT).show();
            return false;
        }
        long startTime = date_start_time.getTimeInMillis();
        long endTime = date_end_time.getTimeInMillis();

        CustomerUtils.newBooking.setStartTime(startTime);
        CustomerUtils.newBooking.setEndTime(endTime);

        if (CustomerUtils.booking != null && CustomerUtils.booking.getBooking_start() != null) {
            if (CustomerUtils.newBooking.getVisit_id() != -2) {
                // The days list is copied, the matching visit's dates are replaced, and the copy
                // is set back on the booking. Visit id -2 instead updates the booking's own start
                // and end.
                ArrayList<BookingMultipleDays> bookingMultipleDays = new ArrayList<>(CustomerUtils.booking.getBookingMultipleDays());
                for (int i = 0; i < bookingMultipleDays.size(); i++) {
                    if (bookingMultipleDays.get(i).getId() == CustomerUtils.newBooking.getVisit_id()) {
                        BookingMultipleDays bookingMultipleDays1 = bookingMultipleDays.get(i);
                        bookingMultipleDays1.setDateStart(new Date(startTime));
                        bookingMultipleDays1.setDateEnd(new Date(endTime));
                        bookingMultipleDays.set(i, bookingMultipleDays1);
                        CustomerUtils.booking.setBookingMultipleDays(bookingMultipleDays);
                        break;
                    }
                }
            } else {
                CustomerUtils.booking.setBooking_start(new Date(startTime));
                CustomerUtils.booking.setBooking_end(new Date(endTime));
            }
        }

        if (isSaving) {
            Snackbar.make(view, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_LONG).show();
            return false;
        }
        // Packages go to the package request. Recurring-capable bookings with "don't repeat"
        // selected save with an empty repeated-dates list, and the other repeat modes ask for
        // repeated dates first. Everything else saves with an empty list.
        if (service_package) {
            return createPackagesBookings();
        }
        if (isMultipleBookings && allowRecurring) {
            if (btn_dont_repeat.isSelected()) {
                CustomerUtils.newBooking.setRepeatedDates(new JSONArray(new ArrayList<>()));
                return saveBookingDataByCustomer();
            }
            return createRepeatedBookings();
        }
        CustomerUtils.newBooking.setRepeatedDates(new JSONArray(new ArrayList<>()));
        return saveBookingDataByCustomer();
    }

    /**
     * Keeps the chosen slot when going back, using the same visit id rule as onNextClick; a
     * cleared time is not written. Going back is always allowed.
     */
    @Override
    public boolean onPrevClick() {
        if (date_start_time != null && date_end_time != null && date_start_time.get(Calendar.YEAR) != 1970) {
            long startTime = date_start_time.getTimeInMillis();
            long endTime = date_end_time.getTimeInMillis();
            CustomerUtils.newBooking.setStartTime(startTime);
            CustomerUtils.newBooking.setEndTime(endTime);
            if (CustomerUtils.booking != null && CustomerUtils.booking.getBooking_start() != null) {
                if (CustomerUtils.newBooking.getVisit_id() != -2) {
                    ArrayList<BookingMultipleDays> bookingMultipleDays = new ArrayList<>(CustomerUtils.booking.getBookingMultipleDays());
                    for (int i = 0; i < bookingMultipleDays.size(); i++) {
                        if (bookingMultipleDays.get(i).getId() == CustomerUtils.newBooking.getVisit_id()) {
                            BookingMultipleDays bookingMultipleDays1 = bookingMultipleDays.get(i);
                            bookingMultipleDays1.setDateStart(new Date(startTime));
                            bookingMultipleDays1.setDateEnd(new Date(endTime));
                            bookingMultipleDays.set(i, bookingMultipleDays1);
                            CustomerUtils.booking.setBookingMultipleDays(bookingMultipleDays);
                            break;
                        }
                    }
                } else {
                    CustomerUtils.booking.setBooking_start(new Date(startTime));
                    CustomerUtils.booking.setBooking_end(new Date(endTime));
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds the page with callRequest true, so a day without a stored slot is fetched; the
     * arrow is hidden first.
     */
    public void refresh() {
        if (getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
            ((MakeBookingActivity) getActivity()).hideNextArrow();
        }
        setData(true);
    }

    @Override
    public void onNextClick(MakeBookingActivity makeBookingActivity) {

    }

    @Override
    public void onPrevClick(MakeBookingActivity makeBookingActivity) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null && ((MakeBookingActivity) getActivity()).checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
            ((MakeBookingActivity) getActivity()).isNextButtonVisible();
        }
    }

    /**
     * Fills the repeat options and spinner, then wires the three segment buttons, the to-date
     * picker and the times field. It ends by clicking "don't repeat", so a fresh page starts with
     * no repetition and the extra rows hidden.
     */
    private void prepareRepeatBooking() {
        prepareDurationList();
        prepareRepeatOptionsSpinner();
        btn_dont_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing no repetition clears any repeated dates stored in the new booking.
                CustomerUtils.newBooking.setRepeatedDates(new JSONArray(new ArrayList<>()));
                resetSegmentView(btn_dont_repeat);
                ll_multiple_repeat.setVisibility(View.GONE);
            }
        });
        btn_repeat_once.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat once needs only a date, so the times field, the recur-every row and the
                // weekday grid are hidden and the date row is relabelled.
                resetSegmentView(btn_repeat_once);
                tv_to_date_label.setText(R.string.repeated_date);
                ll_multiple_repeat.setVisibility(View.VISIBLE);
                tv_or.setVisibility(View.GONE);
                ll_times.setVisibility(View.GONE);
                tv_recure_every.setVisibility(View.GONE);
                ll_recure_every.setVisibility(View.GONE);
                rv_weeks.setVisibility(View.GONE);
            }
        });
        btn_multiple_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSegmentView(btn_multiple_repeat);
                tv_to_date_label.setText(R.string.to_date);
                // The spinner is rebuilt, which puts it back on its hint, so a frequency has to be
                // chosen again each time this mode is opened.
                prepareRepeatOptionsSpinner();
                ll_multiple_repeat.setVisibility(View.VISIBLE);
                tv_or.setVisibility(View.VISIBLE);
                ll_times.setVisibility(View.VISIBLE);
                tv_recure_every.setVisibility(View.VISIBLE);
                ll_recure_every.setVisibility(View.VISIBLE);
            }
        });
        ll_spinner_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes the to-date and then clears the times field. The times watcher
                // ignores empty text, so the date it just wrote is kept. Dates before today are
                // not offered.
                DatePickerDialog datePickerDialog =
                        new DatePickerDialog(MainApplication.sLastActivity, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                toDateStartCalendarForRepeat.set(Calendar.YEAR, year);
                                toDateStartCalendarForRepeat.set(Calendar.MONTH, month);
                                toDateStartCalendarForRepeat.set(Calendar.DAY_OF_MONTH, day);
                                tv_to_date.setText(sdfDateFormat.format(toDateStartCalendarForRepeat.getTime()));
                                ed_times.setText("");
                            }
                        },
                                toDateStartCalendarForRepeat.get(Calendar.YEAR),
                                toDateStartCalendarForRepeat.get(Calendar.MONTH),
                                toDateStartCalendarForRepeat.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });
        ed_times.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing a count clears the to-date, since checkValidation accepts either one or
                // the other, and sets the end calendar to the slot's day.
                if (editable.length() >= 1) {
                    tv_to_date.setText("");
                    if (date_start_time != null) {
                        toDateStartCalendarForRepeat.set(Calendar.YEAR, date_start_time.get(Calendar.YEAR));
                        toDateStartCalendarForRepeat.set(Calendar.MONTH, date_start_time.get(Calendar.MONTH));
                        toDateStartCalendarForRepeat.set(Calendar.DAY_OF_MONTH, date_start_time.get(Calendar.DAY_OF_MONTH));
                    }
                }
            }
        });
        btn_dont_repeat.setSelected(true);
        btn_dont_repeat.performClick();
    }

    /**
     * Sets up the package settings. These are the booking count, the expiry date, both day lists,
     * and either a fixed frequency summary or editable frequency controls. It then wires the
     * decide-later button and restores its stored state.
     */
    private void prepareServicePackage() {
        if (service_package) {
            if (CustomerUtils.newBooking.getServicePackage().getNumber() != 0) {
                String bookings = "" + CustomerUtils.newBooking.getServicePackage().getNumber() + " " + getString(R.string.bookings_);
                tv_service_package_numbers.setText(bookings);
            }
            if (CustomerUtils.newBooking.getServicePackage().getExpiry() != 0) {
                tv_tv_service_package_expire_after.setVisibility(View.VISIBLE);
                tv_service_package_expire.setVisibility(View.VISIBLE);
                Calendar expiryCalendar = Calendar.getInstance();
                // The expiry is today plus the package's expiry days, at the current time with
                // seconds cleared; 30 days gives a date 30 days ahead. createPackagesBookings
                // refuses a series whose last start falls after it.
                expiryCalendar.add(Calendar.DATE, CustomerUtils.newBooking.getServicePackage().getExpiry());
                expiryCalendar.set(Calendar.SECOND, 0);
                expiryCalendar.set(Calendar.MILLISECOND, 0);
                CustomerUtils.newBooking.setPackage_expiry_date(expiryCalendar.getTime());
                String availability = sdfDateFormat.format(expiryCalendar.getTime());
                tv_service_package_expire.setText(availability);
            } else {
                tv_tv_service_package_expire_after.setVisibility(View.GONE);
                tv_service_package_expire.setVisibility(View.GONE);
            }
            prepareDurationList();
            prepareDayOfWeekList();
            // For a package with its own frequency, isShowRecurEvery decides between editable
            // controls and a read-only summary. The summary is "recurs every", then the count when
            // it is above 1, then the duration name.
            if (CustomerUtils.newBooking.getServicePackage().getFrequency() != 0) {
                if (CustomerUtils.newBooking.isShowRecurEvery()) {
                    btn_decide_later.setVisibility(View.VISIBLE);
                    tv_service_package_recur_every_selected.setVisibility(View.GONE);
                    ll_service_package_recur_every.setVisibility(View.VISIBLE);
                    rv_service_package_weeks.setVisibility(View.VISIBLE);
                    prepareFrequencyDurationSpinner();
                } else {
                    btn_decide_later.setVisibility(View.GONE);
                    tv_service_package_recur_every_selected.setVisibility(View.VISIBLE);
                    ll_service_package_recur_every.setVisibility(View.GONE);
                }
                StringBuilder recursEvery = new StringBuilder(getString(R.string.recurs_every) + " ");
                if (CustomerUtils.newBooking.getServicePackage().getFrequency() > 1)
                    recursEvery.append(CustomerUtils.newBooking.getServicePackage().getFrequency()).append(" ");
                recursEvery.append(CustomerUtils.getFrequencyDurationName(CustomerUtils.newBooking.getServicePackage().getFrequency_duration(),
                        CustomerUtils.newBooking.getServicePackage().getFrequency(), getContext()));
                // Durations 2 and 5 are weekly and bi-weekly, matching the spinner mapping. Preset
                // days are added to the summary and ticked in weekDays; without them the grid is
                // shown so days can be picked.
                if (CustomerUtils.newBooking.getServicePackage().getFrequency_duration() == 2 || CustomerUtils.newBooking.getServicePackage().getFrequency_duration() == 5) {
                    if (CustomerUtils.newBooking.getServicePackage().getSelected_days() != null && !CustomerUtils.newBooking.getServicePackage().getSelected_days().isEmpty()) {
                        rv_service_package_weeks.setVisibility(View.GONE);
                        recursEvery.append(" ").append(getString(R.string.on)).append(" ").append(CustomerUtils.getDaysById(CustomerUtils.newBooking.getServicePackage().getSelected_days(), weekDays));
                        setSelectedDaysToWeekDays();
                    } else {
                        rv_service_package_weeks.setVisibility(View.VISIBLE);
                        prepareServicePackageWeeksList();
                    }
                }
                tv_service_package_recur_every_selected.setText(recursEvery.toString());
            } else {
                // For a package without its own frequency, the user sets it, and every edit of the
                // count is written straight into the package through ParseInteger.
                btn_decide_later.setVisibility(View.VISIBLE);
                tv_service_package_recur_every_selected.setVisibility(View.GONE);
                ll_service_package_recur_every.setVisibility(View.VISIBLE);
                rv_service_package_weeks.setVisibility(View.VISIBLE);
                prepareFrequencyDurationSpinner();
                ed_service_package_recur_every.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        CustomerUtils.newBooking.getServicePackage().setFrequency(au.jallemex.app.Utils.Utils.ParseInteger(editable.toString()));
                    }
                });
            }
            // Toggles decide-later. Turning it on sets the flag, empties the hours list, and fills
            // the slot with a placeholder from now to now plus the job length, e.g. 14:05 to 15:35
            // for 1.5 hours, so onNextClick finds a slot. Turning it off only clears the flag and
            // the style. Callers force a branch by setting the selected state before performClick:
            // false runs "on" and true runs "off".
            btn_decide_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!btn_decide_later.isSelected()) {
                        CustomerUtils.newBooking.setDecide_later(true);
                        btn_decide_later.setSelected(true);
                        btn_decide_later.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.text_enable_white));
                        btn_decide_later.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.bgbutton));
                        tv_first_booking_date.setText(getString(R.string.select_day));
                        tv_est_time.setText("-");
                        // The list is emptied only when an adapter exists, that is, when hours
                        // were shown before.
                        if (adapter != null) {
                            ArrayList<Double> hours = new ArrayList<>();
                            adapter = new HoursAvailabilityAdapter(hours, jobTimeInterval, getActivity());
                            adapter.setOnShareClickedListener(CustomerAvailabilityFragment.this);
                            rv_hours.setAdapter(adapter);
                        }
                        date_start_time = Calendar.getInstance();
                        date_start_time.setTime(new Date());
                        date_start_time.set(Calendar.SECOND, 0);
                        date_start_time.set(Calendar.MILLISECOND, 0);
                        date_end_time = Calendar.getInstance();
                        date_end_time.setTime(new Date());
                        int duration = (int) (jobTimeInterval * 60);
                        date_end_time.add(Calendar.MINUTE, duration);
                        date_end_time.set(Calendar.SECOND, 0);
                        date_end_time.set(Calendar.MILLISECOND, 0);

                        // The calendar moves to today to match the placeholder slot.
                        weekCalendar.setSelectedDate(Calendar.getInstance().getTime());
                        if (((MakeBookingActivity) getActivity()) != null) {
                            ((MakeBookingActivity) getActivity()).showNextButton();
                        }
                    } else {
                        CustomerUtils.newBooking.setDecide_later(false);
                        btn_decide_later.setSelected(false);
                        btn_decide_later.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_333));
                        btn_decide_later.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.btn_black_transparent_border));
                    }
                }
            });
            // A stored decide-later choice is replayed here; clearing the selected state first
            // makes the click take the "on" branch.
            if (CustomerUtils.newBooking.isDecide_later()) {
                btn_decide_later.setSelected(false);
                btn_decide_later.performClick();
            }
            if (btn_decide_later.getVisibility() == View.VISIBLE && btn_decide_later.isSelected() && ((MakeBookingActivity) getActivity()) != null) {
                ((MakeBookingActivity) getActivity()).showNextButton();
            }
            // Tapping the first booking date turns decide-later off through the "off" branch and
            // opens the picker for a real day.
            tv_first_booking_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn_decide_later.setSelected(true);
                    btn_decide_later.performClick();
                    showDatePicker();
                }
            });
        }
    }

    /**
     * Maps weekday ids to their backend names in the order given. Ids with no entry in weekDays
     * are skipped, so an empty list or a list of unknown ids yields [].
     */
    private JSONArray getDaysSelectedDays(ArrayList<Integer> selected_days) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < selected_days.size(); i++) {
            if (weekDays != null && !weekDays.isEmpty()) {
                for (int j = 0; j < weekDays.size(); j++) {
                    if (selected_days.get(i).intValue() == weekDays.get(j).getId()) {
                        jsonArray.put(weekDays.get(j).getBackend_name());
                        break;
                    }
                }
            }
        }
        return jsonArray;
    }

    /**
     * Maps the package's duration code to a spinner position in prepareDurationList's order: 1
     * day→0, 2 week→1, 5 bi-weekly→2, 3 month→3, 4 years→4. Any other code gives -1.
     */
    private int getRecurEveryDurationIndex() {
        if (CustomerUtils.newBooking.getServicePackage().getFrequency_duration() == 1) {
            return 0;
        } else if (CustomerUtils.newBooking.getServicePackage().getFrequency_duration() == 2) {
            return 1;
        } else if (CustomerUtils.newBooking.getServicePackage().getFrequency_duration() == 5) {
            return 2;
        } else if (CustomerUtils.newBooking.getServicePackage().getFrequency_duration() == 3) {
            return 3;
        } else if (CustomerUtils.newBooking.getServicePackage().getFrequency_duration() == 4) {
            return 4;
        }
        return -1;
    }

    /**
     * Duration spinner for packages. The adapter reports one item fewer than the list holds, so
     * the "select one" label cannot be picked. For the position equal to the count, getView blanks
     * the text and shows that label as a hint.
     */
    private void prepareFrequencyDurationSpinner() {
        try {
            ArrayAdapter<String> adapterRepeat =
                    new ArrayAdapter<String>(MainApplication.sLastActivity, R.layout.spinner_item_week_days, R.id.tv_week_day, repeatOptions) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            if (position == getCount()) {
                                ((TextView) v.findViewById(R.id.tv_week_day)).setText("");
                                ((TextView) v.findViewById(R.id.tv_week_day)).setHint(getItem(getCount()));
                            }
                            return v;
                        }

                        @Override
                        public int getCount() {
                            return super.getCount() - 1;
                        }
                    };
            sp_service_package_recur_every_duration.setAdapter(adapterRepeat);
            sp_service_package_recur_every_duration.setSelection(getRecurEveryDurationIndex());
            sp_service_package_recur_every_duration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Each choice clears the ticked-day names. Day, month and year choices also
                    // clear the package's stored days, because days only apply to weekly and
                    // bi-weekly.
                    jsonArraySelectedDays = new JSONArray();
                    if (tv_error_service_package_recur_every_duration.getVisibility() == View.VISIBLE)
                        tv_error_service_package_recur_every_duration.setVisibility(View.GONE);
                    if (adapterView.getItemAtPosition(position).toString().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.repeat_day))) {
                        selectedDayIndex = 1;
                        jsonArraySelectedDays = new JSONArray();
                        CustomerUtils.newBooking.getServicePackage().setSelected_days(new ArrayList<>());
                    } else if (adapterView.getItemAtPosition(position).toString().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.repeat_week))) {
                        selectedDayIndex = 2;
                    } else if (adapterView.getItemAtPosition(position).toString().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.repeat_month))) {
                        selectedDayIndex = 3;
                        jsonArraySelectedDays = new JSONArray();
                        CustomerUtils.newBooking.getServicePackage().setSelected_days(new ArrayList<>());
                    } else if (adapterView.getItemAtPosition(position).toString().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.years))) {
                        selectedDayIndex = 4;
                        jsonArraySelectedDays = new JSONArray();
                        CustomerUtils.newBooking.getServicePackage().setSelected_days(new ArrayList<>());
                    } else if (adapterView.getItemAtPosition(position).toString().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.bi_weekly))) {
                        selectedDayIndex = 5;
                    }
                    // The matched code is written to the package; a label that matches none leaves
                    // selectedDayIndex unchanged. Positions 1 and 2 are week and bi-weekly, which
                    // need the weekday grid.
                    CustomerUtils.newBooking.getServicePackage().setFrequency_duration(selectedDayIndex);
                    if (position == 1 || position == 2) {
                        rv_service_package_weeks.setVisibility(View.VISIBLE);
                        prepareServicePackageWeeksList();
                    } else {
                        rv_service_package_weeks.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ticks each weekDays entry whose id is among the package's stored days. Entries already
     * ticked stay ticked.
     */
    private void setSelectedDaysToWeekDays() {
        if (CustomerUtils.newBooking.getServicePackage().getSelected_days() != null && !CustomerUtils.newBooking.getServicePackage().getSelected_days().isEmpty()) {
            for (int i = 0; i < CustomerUtils.newBooking.getServicePackage().getSelected_days().size(); i++) {
                if (weekDays != null && !weekDays.isEmpty()) {
                    for (int j = 0; j < weekDays.size(); j++) {
                        if (CustomerUtils.newBooking.getServicePackage().getSelected_days().get(i).intValue() == weekDays.get(j).getId()) {
                            weekDays.get(j).setSelected(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Weekday grid for packages, in four columns. Each tick rebuilds both the backend-name array
     * used by the request and the package's list of day ids from the ticked entries.
     */
    private void prepareServicePackageWeeksList() {
        setSelectedDaysToWeekDays();
        rv_service_package_weeks.setNestedScrollingEnabled(false);
        rv_service_package_weeks.setLayoutManager(new GridLayoutManager(MainApplication.sLastActivity, 4));
        daysOfWeekAdapter = new DaysOfWeekAdapter(weekDays,
                MainApplication.sLastActivity, new DaysOfWeekAdapter.CheckBoxSelected() {
            @Override
            public void isSelected(ArrayList<WeekDays> weekDays) {
                ArrayList<Integer> selected_days = new ArrayList<>();
                jsonArraySelectedDays = new JSONArray();
                for (int j = 0; j < weekDays.size(); j++) {
                    if (weekDays.get(j).isSelected()) {
                        jsonArraySelectedDays.put(weekDays.get(j).getBackend_name());
                        selected_days.add(weekDays.get(j).getId());
                    }
                }
                CustomerUtils.newBooking.getServicePackage().setSelected_days(selected_days);
            }
        });
        rv_service_package_weeks.setAdapter(daysOfWeekAdapter);
    }


    /**
     * The order fixes the spinner positions used by getRecurEveryDurationIndex and by the
     * "position 1 or 2" checks. The last entry is the hint that the adapters hide.
     */
    private void prepareDurationList() {
        repeatOptions.clear();
        repeatOptions.add(getString(R.string.repeat_day));
        repeatOptions.add(getString(R.string.repeat_week));
        repeatOptions.add(getString(R.string.bi_weekly));
        repeatOptions.add(getString(R.string.repeat_month));
        repeatOptions.add(getString(R.string.years));
        repeatOptions.add(getString(R.string.select_one));
    }

    /**
     * The current list is emptied before the field points at a new list from CustomerUtils. Any
     * adapter still holding the old list sees it empty, and all earlier ticks are gone.
     */
    private void prepareDayOfWeekList() {
        weekDays.clear();
        weekDays = CustomerUtils.prepareDayOfWeekList(MainApplication.sLastActivity);
    }

    /**
     * Makes btn the only selected segment. All three turn grey and transparent, then btn gets
     * white text and the filled background.
     */
    private void resetSegmentView(Button btn) {
        btn_dont_repeat.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_333));
        btn_repeat_once.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_333));
        btn_multiple_repeat.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_333));
        btn_dont_repeat.setSelected(false);
        btn_repeat_once.setSelected(false);
        btn_multiple_repeat.setSelected(false);
        btn_dont_repeat.setBackgroundColor(Color.TRANSPARENT);
        btn_repeat_once.setBackgroundColor(Color.TRANSPARENT);
        btn_multiple_repeat.setBackgroundColor(Color.TRANSPARENT);
        btn.setSelected(true);
        btn.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.text_enable_white));
        btn.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.bgbutton));
    }

    /**
     * Repeat spinner for plain bookings, built like the package spinner but starting on the hint
     * (the last position), which checkValidation treats as no choice. A choice only sets
     * selectedDayIndex, and week or bi-weekly shows a fresh weekday grid.
     */
    private void prepareRepeatOptionsSpinner() {
        try {
            ArrayAdapter<String> adapterRepeat =
                    new ArrayAdapter<String>(MainApplication.sLastActivity, R.layout.spinner_item_week_days, R.id.tv_week_day, repeatOptions) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            if (position == getCount()) {
                                ((TextView) v.findViewById(R.id.tv_week_day)).setText("");
                                ((TextView) v.findViewById(R.id.tv_week_day)).setHint(getItem(getCount()));
                            }
                            return v;
                        }

                        @Override
                        public int getCount() {
                            return super.getCount() - 1;
                        }
                    };
            spinnerRepeat.setAdapter(adapterRepeat);
            spinnerRepeat.setSelection(repeatOptions.size() - 1);
            spinnerRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    jsonArraySelectedDays = new JSONArray();
                    if (selectRepeatOptionError.getVisibility() == View.VISIBLE)
                        selectRepeatOptionError.setVisibility(View.GONE);
                    if (adapterView.getItemAtPosition(position).toString().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.repeat_day))) {
                        selectedDayIndex = 1;
                    } else if (adapterView.getItemAtPosition(position).toString().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.repeat_week))) {
                        selectedDayIndex = 2;
                    } else if (adapterView.getItemAtPosition(position).toString().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.repeat_month))) {
                        selectedDayIndex = 3;
                    } else if (adapterView.getItemAtPosition(position).toString().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.years))) {
                        selectedDayIndex = 4;
                    } else if (adapterView.getItemAtPosition(position).toString().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.bi_weekly))) {
                        selectedDayIndex = 5;
                    }
                    if (position == 1 || position == 2) {
                        rv_weeks.setVisibility(View.VISIBLE);
                        prepareWeeksList();
                    } else {
                        rv_weeks.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Weekday grid for plain repeats, in three columns. It uses a new day list, so earlier ticks
     * are dropped, and each tick rebuilds only the backend-name array.
     */
    private void prepareWeeksList() {
        prepareDayOfWeekList();
        rv_weeks.setNestedScrollingEnabled(false);
        rv_weeks.setLayoutManager(new GridLayoutManager(MainApplication.sLastActivity, 3));
        daysOfWeekAdapter = new DaysOfWeekAdapter(weekDays,
                MainApplication.sLastActivity, new DaysOfWeekAdapter.CheckBoxSelected() {
            @Override
            public void isSelected(ArrayList<WeekDays> weekDays) {
                jsonArraySelectedDays = new JSONArray();
                for (int j = 0; j < weekDays.size(); j++) {
                    if (weekDays.get(j).isSelected()) {
                        jsonArraySelectedDays.put(weekDays.get(j).getBackend_name());
                    }
                }
            }
        });
        rv_weeks.setAdapter(daysOfWeekAdapter);
    }

    /**
     * Replaces the package's start and end date arrays with the given dates formatted by
     * sdfDateTimeToSend. A null or empty list leaves its array empty.
     */
    private void saveScheduledDates(ArrayList<Date> customized_start, ArrayList<Date> customized_end) {
        try {
            CustomerUtils.newBooking.setPackage_start_dates(new JSONArray(new ArrayList<>()));
            if (customized_start != null && !customized_start.isEmpty()) {
                for (int i = 0; i < customized_start.size(); i++) {
                    CustomerUtils.newBooking.getPackage_start_dates().put(CustomerUtils.sdfDateTimeToSend.format(customized_start.get(i)));
                }
            }
            CustomerUtils.newBooking.setPackage_end_dates(new JSONArray(new ArrayList<>()));
            if (customized_end != null && !customized_end.isEmpty()) {
                for (int i = 0; i < customized_end.size(); i++) {
                    CustomerUtils.newBooking.getPackage_end_dates().put(CustomerUtils.sdfDateTimeToSend.format(customized_end.get(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the repeated-dates request for a package and sends it on a worker thread. On success
     * with dates, decide-later stores the dates and saves without asking. Otherwise, a last start
     * after the package expiry shows an error, and any other case opens the confirmation dialog,
     * whose OK saves. A null response or a missing type saves straight away. Nothing is sent when
     * validation fails, and the result is always false.
     */
    private boolean createPackagesBookings() {
        if (checkValidationPackages()) {
            showProgress();
            String accessToken = MainApplication.sLastActivity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("access_code", "");
            FormBody.Builder body = new FormBody.Builder();
            String count_bookings_str = "" + CustomerUtils.newBooking.getServicePackage().getNumber();
            String booking_frequency_str, booking_frequency_type_str, customized_start_str, customized_end_str, selected_days_str, start_str, end_str;
            // A fixed frequency is shown in the summary and taken from the package. Otherwise the
            // typed count is sent, with empty or 0 becoming 1.
            if (tv_service_package_recur_every_selected.getVisibility() == View.VISIBLE) {
                booking_frequency_str = "" + CustomerUtils.newBooking.getServicePackage().getFrequency();
            } else {
                booking_frequency_str = ed_service_package_recur_every.getText().toString();
                if (booking_frequency_str.trim().equalsIgnoreCase("") || booking_frequency_str.trim().equalsIgnoreCase("0")) {
                    CustomerUtils.newBooking.getServicePackage().setFrequency(1);
                    booking_frequency_str = "1";
                }
            }
            // With editable controls the spinner's code is sent; when none was chosen (-1), the
            // package's duration is set to 1.
            if (ll_service_package_recur_every.getVisibility() == View.VISIBLE) {
                booking_frequency_type_str = "" + selectedDayIndex;
                if (selectedDayIndex == -1) {
                    CustomerUtils.newBooking.getServicePackage().setFrequency_duration(1);
                }
            } else {
                booking_frequency_type_str = "" + CustomerUtils.newBooking.getServicePackage().getFrequency_duration();
            }
            // The days come from the grid when it is shown; otherwise the package's stored day ids
            // are mapped to backend names.
            if (rv_service_package_weeks.getVisibility() == View.VISIBLE) {
                selected_days_str = "" + jsonArraySelectedDays;
            } else {
                selected_days_str = "" + getDaysSelectedDays(CustomerUtils.newBooking.getServicePackage().getSelected_days());

            }
            // With decide-later the series starts now and runs for the job length; otherwise the
            // picked slot supplies both the date and the time parts.
            if (btn_decide_later.isSelected()) {
                date_start_time = Calendar.getInstance();
                date_end_time = Calendar.getInstance();
                int duration = (int) (jobTimeInterval * 60);
                date_end_time.setTime(date_start_time.getTime());
                date_end_time.add(Calendar.MINUTE, duration);
                date_end_time.set(Calendar.SECOND, 0);
                date_end_time.set(Calendar.MILLISECOND, 0);
                customized_start_str = CustomerUtils.sdfDateToSend.format(date_start_time.getTime());
                customized_end_str = CustomerUtils.sdfDateToSend.format(date_end_time.getTime());
                start_str = CustomerUtils.sdfTimeSecToSend.format(date_start_time.getTime());
                end_str = CustomerUtils.sdfTimeSecToSend.format(date_end_time.getTime());
                CustomerUtils.newBooking.setDecide_later(true);
            } else {
                CustomerUtils.newBooking.setDecide_later(false);
                customized_start_str = CustomerUtils.sdfDateToSend.format(date_start_time.getTime());
                customized_end_str = CustomerUtils.sdfDateToSend.format(date_end_time.getTime());
                start_str = CustomerUtils.sdfTimeSecToSend.format(date_start_time.getTime());
                end_str = CustomerUtils.sdfTimeSecToSend.format(date_end_time.getTime());
            }
            // repeat_booking 1 marks a series. The access code from the saved settings goes as
            // access_token, and an empty string is sent when it is missing.
            body.add("repeat_booking", "1");
            body.add("access_token", accessToken == null ? "" : accessToken);
            body.add("booking_id", "" + CustomerUtils.newBooking.getEstimate_id());
            body.add("customized_start", customized_start_str + " " + start_str);
            body.add("customized_end", customized_end_str + " " + end_str);
            body.add("booking_frequency", booking_frequency_str);
            body.add("booking_frequency_type", booking_frequency_type_str);
            body.add("count_bookings", count_bookings_str);
            body.add("selected_days", selected_days_str);
            body.add("user_role", "customer");
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // The request blocks this worker thread, and the dialog is posted back to the
                    // UI thread.
                    RepeatedBookingDatesResponse repeatedBookingDatesResponse = RequestWrapper.getRepeatedBookingDates(body);
                    if (repeatedBookingDatesResponse != null && repeatedBookingDatesResponse.getType() != null) {
                        switch (repeatedBookingDatesResponse.getType()) {
                            case error:
                                dismissProgress();
                                MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), repeatedBookingDatesResponse.getMsg());
                                break;
                            case success:
                                if (repeatedBookingDatesResponse.getCustomized_start() != null && repeatedBookingDatesResponse.getCustomized_end() != null) {
                                    if (MainApplication.sLastActivity != null) {
                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // With decide-later, the generated dates are stored
                                                    // in the new booking and saved without confirmation.
                                                    if (btn_decide_later.isSelected()) {
                                                        saveScheduledDates(repeatedBookingDatesResponse.getCustomized_start(), repeatedBookingDatesResponse.getCustomized_end());
                                                        saveBookingDataByCustomer();
                                                        dismissProgress();
                                                    } else if (CustomerUtils.newBooking.getPackage_expiry_date() != null &&
                                                            repeatedBookingDatesResponse.getCustomized_start().get(repeatedBookingDatesResponse.getCustomized_start().size() - 1).after(CustomerUtils.newBooking.getPackage_expiry_date())) {
                                                        // The last generated start is compared with the
                                                        // expiry set in prepareServicePackage, and a series
                                                        // running past it is refused with a dialog.
                                                        dismissProgress();
                                                        MsgWrapper.MsgShowValidationDialog(getString(R.string.frequenc_and_expiry_error_message));
                                                    } else {
                                                        // Packages open the confirmation dialog with type 0;
                                                        // createRepeatedBookings passes 1.
                                                        RepeatedBookingsStartEndDatesConfirmation.getInstance(repeatedBookingDatesResponse.getCustomized_start(),
                                                                repeatedBookingDatesResponse.getCustomized_end(), 0, new GeneralCallback() {
                                                                    @Override
                                                                    public void onSuccess() {
                                                                        dismissProgress();
                                                                        saveBookingDataByCustomer();
                                                                    }

                                                                    @Override
                                                                    public void onSuccess(int code) {
                                                                    }

                                                                    @Override
                                                                    public void onFailed() {
                                                                    }
                                                                }).show(MainApplication.sLastActivity.getSupportFragmentManager(), "RepeatedBookingsStartEndDatesConfirmation");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }
                                            }
                                        });
                                    }
                                }
                                break;
                        }
                    } else {
                        dismissProgress();
                        saveBookingDataByCustomer();
                    }
                    // The progress is dismissed once the response has been handled, whatever the
                    // outcome. The UI work above is only posted, so it may run after this call.
                    dismissProgress();
                }
            });
            t.start();
        }
        return false;
    }

    /**
     * Builds and sends the repeated-dates request for a plain booking. Repeat once sends the same
     * date as start and end, with an empty count and repeat_booking 0. Multiple sends from the
     * slot's date to the to-date, with the typed count and repeat_booking 1. The confirmation
     * dialog (type 1) saves on OK. A null response saves nothing here.
     */
    private boolean createRepeatedBookings() {
        if (checkValidation()) {
            showProgress();
            FormBody.Builder body = new FormBody.Builder();
            String customized_start_str, customized_end_str;
            if (btn_repeat_once.isSelected()) {
                customized_end_str = customized_start_str = CustomerUtils.sdfDateToSend.format(toDateStartCalendarForRepeat.getTime());
                count_bookings = "";
                body.add("repeat_booking", "0");
            } else if (btn_multiple_repeat.isSelected()) {
                customized_start_str = CustomerUtils.sdfDateToSend.format(date_start_time.getTime());
                customized_end_str = CustomerUtils.sdfDateToSend.format(toDateStartCalendarForRepeat.getTime());
                count_bookings = ed_times.getText().toString();
                body.add("repeat_booking", "1");
            } else {
                customized_start_str = customized_end_str = "";
            }
            // The times come from the slot in every mode; only the date parts differ.
            String accessToken = MainApplication.sLastActivity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("access_code", "");
            String time_start = CustomerUtils.sdfTimeSecToSend.format(date_start_time.getTime());
            String time_end = CustomerUtils.sdfTimeSecToSend.format(date_end_time.getTime());
            body.add("access_token", accessToken == null ? "" : accessToken);
            body.add("booking_id", "" + CustomerUtils.newBooking.getEstimate_id());
            body.add("customized_start", customized_start_str + " " + time_start);
            body.add("customized_end", customized_end_str + " " + time_end);
            body.add("booking_frequency", edRepeatEvery.getText().toString());
            body.add("booking_frequency_type", "" + selectedDayIndex);
            body.add("count_bookings", "" + count_bookings);
            body.add("selected_days", "" + jsonArraySelectedDays);
            body.add("user_role", "customer");
            Thread t = new Thread(new Runnable() {
                public void run() {
                    RepeatedBookingDatesResponse repeatedBookingDatesResponse = RequestWrapper.getRepeatedBookingDates(body);
                    if (repeatedBookingDatesResponse != null && repeatedBookingDatesResponse.getType() != null) {
                        switch (repeatedBookingDatesResponse.getType()) {
                            case error:
                                dismissProgress();
                                MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), repeatedBookingDatesResponse.getMsg());
                                break;
                            case success:
                                if (repeatedBookingDatesResponse.getCustomized_start() != null && repeatedBookingDatesResponse.getCustomized_end() != null) {
                                    if (MainApplication.sLastActivity != null) {
                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    RepeatedBookingsStartEndDatesConfirmation.getInstance(repeatedBookingDatesResponse.getCustomized_start(),
                                                            repeatedBookingDatesResponse.getCustomized_end(), 1, new GeneralCallback() {
                                                                @Override
                                                                public void onSuccess() {
                                                                    dismissProgress();
                                                                    saveBookingDataByCustomer();
                                                                }

                                                                @Override
                                                                public void onSuccess(int code) {
                                                                }

                                                                @Override
                                                                public void onFailed() {
                                                                }
                                                            }).show(MainApplication.sLastActivity.getSupportFragmentManager(), "RepeatedBookingsStartEndDatesConfirmation");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }
                                            }
                                        });
                                    }
                                }
                                break;
                        }
                    }
                    dismissProgress();
                }
            });
            t.start();
        }
        return false;
    }

    /**
     * Checks the package settings for weekly and bi-weekly frequencies. With editable controls,
     * the recur-every count must not be empty or 0. When the grid is shown, at least one day must
     * be ticked. The first booking's weekday must be among the ticked days. The last two checks
     * return at the first failure.
     */
    private boolean checkValidationPackages() {
        boolean isValid = true;
        if (ll_service_package_recur_every.getVisibility() == View.VISIBLE &&
                (sp_service_package_recur_every_duration.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.repeat_week)) ||
                        sp_service_package_recur_every_duration.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.bi_weekly)))) {
            if (ed_service_package_recur_every.getText().toString().equalsIgnoreCase("") ||
                    ed_service_package_recur_every.getText().toString().equalsIgnoreCase("0")) {
                isValid = false;
                tv_error_service_package_recur_every.setVisibility(View.VISIBLE);
                MsgWrapper.showSnackBar(view, getString(R.string.enter_recur_every));
            } else {
                tv_error_service_package_recur_every.setVisibility(View.GONE);
            }
        }
        if (rv_service_package_weeks.getVisibility() == View.VISIBLE &&
                (CustomerUtils.newBooking.getServicePackage().getFrequency_duration() == 2
                || CustomerUtils.newBooking.getServicePackage().getFrequency_duration() == 5)) {
            if (jsonArraySelectedDays.toString().equalsIgnoreCase("[]")) {
                isValid = false;
                tv_error_service_package_select_days.setVisibility(View.VISIBLE);
                MsgWrapper.showSnackBar(view, getString(R.string.please_select_a_day_of_the_week_for_the_booking));
                return isValid;
            } else {
                tv_error_service_package_select_days.setVisibility(View.GONE);
            }
        }
        if (CustomerUtils.newBooking.getServicePackage().getFrequency_duration() == 2 ||
                CustomerUtils.newBooking.getServicePackage().getFrequency_duration() == 5) {
            /*Check first booking date if this day selected*/
            String firstDay = String.format("%ta", date_start_time);
            // %ta gives the slot's short weekday name in the default locale, such as "Mon". It is
            // matched against the backend names ignoring case, so an unticked first day is found
            // only when those names use the same form.
            for (int i = 0; i < weekDays.size(); i++) {
                if (firstDay.equalsIgnoreCase(weekDays.get(i).getBackend_name()) && !weekDays.get(i).isSelected()) {
                    isValid = false;
                    MsgWrapper.showSnackBar(view, getString(R.string.please_change_the_first_booking_date));
                    return isValid;
                }
            }
        }
        return isValid;
    }

    /**
     * Checks the plain repeat settings and shows each error next to its field, rather than
     * stopping at the first one. A multiple repeat needs a count or a to-date, a recur-every
     * value, a real frequency and, for weekly or bi-weekly, at least one day. A to-date must not
     * fall before the slot's start.
     */
    private boolean checkValidation() {
        boolean isValid = true;
        if (date_start_time == null || date_end_time == null || date_start_time.get(Calendar.YEAR) == 1970) {
            isValid = false;
            MsgWrapper.showSnackBar(view, getString(R.string.customerAvailabilityFragment_select_available_time));
        }
        // "Repeat once" needs a picked repeat date.
        if (btn_repeat_once.isSelected()) {
            if (tv_to_date.getText().toString().trim().equalsIgnoreCase("")) {
                isValid = false;
                toDateError.setVisibility(View.VISIBLE);
            } else {
                toDateError.setVisibility(View.GONE);
            }
        }
        // Count and to-date are alternatives: their errors appear only when both are empty, so "4"
        // times with no date passes.
        if (btn_multiple_repeat.isSelected()) {
            if (ed_times.getText().toString().trim().equalsIgnoreCase("")) {
                if (tv_to_date.getText().toString().equalsIgnoreCase("")) {
                    isValid = false;
                    toDateError.setVisibility(View.VISIBLE);
                } else {
                    toDateError.setVisibility(View.GONE);
                }
            } else {
                toDateError.setVisibility(View.GONE);
            }
            if (tv_to_date.getText().toString().trim().equalsIgnoreCase("")) {
                if (ed_times.getText().toString().trim().equalsIgnoreCase("")) {
                    isValid = false;
                    tv_error_time.setVisibility(View.VISIBLE);
                } else {
                    tv_error_time.setVisibility(View.GONE);
                }
            } else {
                tv_error_time.setVisibility(View.GONE);
            }
            if (edRepeatEvery.getText().toString().equalsIgnoreCase("")) {
                isValid = false;
                repeatEveryError.setVisibility(View.VISIBLE);
            } else {
                repeatEveryError.setVisibility(View.GONE);
            }
            if (spinnerRepeat.getSelectedItemPosition() == (repeatOptions.size() - 1)) {
                isValid = false;
                selectRepeatOptionError.setVisibility(View.VISIBLE);
            } else {
                selectRepeatOptionError.setVisibility(View.GONE);
            }
            // Compares the full slot start with the to-date, whose time of day is left from when
            // that calendar was created; the check runs only when a to-date is shown.
            if (date_start_time.getTime().compareTo(toDateStartCalendarForRepeat.getTime()) > 0 && !tv_to_date.getText().toString().equalsIgnoreCase("")) {
                isValid = false;
                toDateError.setText(getString(R.string.start_less_end));
                toDateError.setVisibility(View.VISIBLE);
            }
            if (spinnerRepeat.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.repeat_week)) ||
                    spinnerRepeat.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.bi_weekly))) {
                if (jsonArraySelectedDays.toString().equalsIgnoreCase("[]")) {
                    isValid = false;
                    tv_error_select_days.setVisibility(View.VISIBLE);
                } else {
                    tv_error_select_days.setVisibility(View.GONE);
                }
            }
        }
        return isValid;
    }
}
