/*
 * Models one visit of a booking and keeps visits inside their Booking rather than as separate
 * rows. Every lookup fetches the booking by id and walks its visit list, and every change edits
 * the visit object in that list and then saves the whole booking. getVisit is the shared lookup,
 * picking the base visit or a visit by id, and the update methods and getByID go through it. The
 * query methods filter one booking's visits, or all bookings' visits, by start date, job status,
 * the is_visited flag, or service and clone.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One visit day of a booking.
 */
public class BookingMultipleDays extends Table {
    /**
     * Matched by getVisit when the base visit is not asked for, and by createOrupdateDate to find
     * the visit to replace.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("booking_id")
    private int booking_id;
    /**
     * Visits with a null dateStart are left out of every date-based query in this class.
     */
    @SerializedName("date_start")
    private Date dateStart;
    @SerializedName("date_end")
    private Date dateEnd;
    @SerializedName("booking_service_ids_with_clones")
    private ArrayList<BookingServiceIdsWithClone> bookingServiceIdsWithClones;
    /**
     * Treated as an ordered status. Values below JOB_STATUS_FINISHED count as still needing
     * action, and values of 3 or more count as attended in getAttendantVisitTodayProcess.
     */
    @SerializedName("scheduled_visit_job_status")
    private int scheduled_visit_job_status;

    public int getId() {
        return id;
    }

    public int getBooking_id() {
        return booking_id;
    }

    public ArrayList<BookingServiceIdsWithClone> getBookingServiceIdsWithClones() {
        return bookingServiceIdsWithClones;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    public int getScheduled_visit_job_status() {
        return scheduled_visit_job_status;
    }

    public void setScheduled_visit_job_status(int scheduled_visit_job_status) {
        this.scheduled_visit_job_status = scheduled_visit_job_status;
    }

    // A visit whose job status has reached this is finished.
    public static final int JOB_STATUS_FINISHED = 5;

    /**
     * Keys by the visit id, although this class saves visits through their booking.
     */
    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    /**
     * Today's visits that still need an action (not finished yet).
     */
    public static List<BookingMultipleDays> getTodayDatesWithAction() {
        // Clears the time fields to get local midnight today, then adds one calendar day to get
        // the next midnight, so the window is [today 00:00, tomorrow 00:00). A visit at 23:59
        // today counts and one at 00:00 tomorrow does not. Adding DAY_OF_MONTH rolls over month
        // ends, so 31 January gives 1 February.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Cloning keeps start unchanged while end is moved forward.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        List<BookingMultipleDays> today = new ArrayList<>();
        // The visits are stored with their bookings.
        for (Booking booking : Booking.getAll()) {
            // Bookings without a visit list are skipped instead of failing.
            if (booking.getBookingMultipleDays() == null)
                continue;
            for (BookingMultipleDays day : booking.getBookingMultipleDays()) {
                // A visit is kept when it starts inside today's window and its status is below 5;
                // for example, status 4 is kept and status 5 is not.
                if (day.dateStart != null && !day.dateStart.before(start.getTime()) && day.dateStart.before(end.getTime())
                        && day.scheduled_visit_job_status < JOB_STATUS_FINISHED)
                    today.add(day);
            }
        }
        return today;
    }

    // The booking's own (first) visit; the server names it by the booking with visit id 0.
    @SerializedName("is_base")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_base;
    @SerializedName("job_status_time")
    private Date job_status_time;
    @SerializedName("visit_latitude")
    private double visit_latitude;
    @SerializedName("visit_longitude")
    private double visit_longitude;
    // "1" once the office was told that the contractor runs late for this visit.
    @SerializedName("notify_admins")
    private String notify_admins = "0";
    @SerializedName("estimate_time_to_arrive")
    private String estimate_time_to_arrive;

    /**
     * getVisit picks the first visit with this flag set when the base visit is asked for, ignoring
     * the visit id.
     */
    public boolean is_base() {
        return is_base;
    }

    public Date getJob_status_time() {
        return job_status_time;
    }

    public void setJob_status_time(Date job_status_time) {
        this.job_status_time = job_status_time;
    }

    public void setVisit_latitude(double visit_latitude) {
        this.visit_latitude = visit_latitude;
    }

    public void setVisit_longitude(double visit_longitude) {
        this.visit_longitude = visit_longitude;
    }

    /**
     * Returns the string itself. It starts as "0", and in this class only
     * updateIsNotifyAdminForVisit changes it, to "1".
     */
    public String isNotify_admins() {
        return notify_admins;
    }

    public void setNotify_admins(String notify_admins) {
        this.notify_admins = notify_admins;
    }

    /**
     * Looks the booking up again on each call; the result may be null, which the static methods
     * here check for.
     */
    public Booking getBooking() {
        return Booking.getByID(booking_id);
    }

    /**
     * The visit of a stored booking: its base visit, or the visit with this id.
     */
    static BookingMultipleDays getVisit(Booking booking, int visitId, boolean isBase) {
        // Returns null when the booking is not stored or has no visit list. The first match wins:
        // with isBase true the visit id is ignored, otherwise the id must equal visitId. The
        // returned object is the one inside the booking's list, which is why the update methods
        // can change it and then save that same booking.
        if (booking == null || booking.getBookingMultipleDays() == null)
            return null;
        for (BookingMultipleDays visit : booking.getBookingMultipleDays()) {
            if (isBase ? visit.is_base : visit.id == visitId)
                return visit;
        }
        return null;
    }

    /**
     * Stores the visit in its booking, in place of the stored one with its id (or added).
     */
    public static void createOrupdateDate(BookingMultipleDays visit) {
        Booking booking = Booking.getByID(visit.booking_id);
        // Without the booking or its list, the visit is not stored anywhere.
        if (booking == null || booking.getBookingMultipleDays() == null)
            return;
        ArrayList<BookingMultipleDays> visits = booking.getBookingMultipleDays();
        for (int i = 0; i < visits.size(); i++) {
            // Visits are matched by id only. An incoming visit with id 12 replaces the stored
            // visit 12, while one with id 13 that is not in the list is appended.
            if (visits.get(i).id == visit.id) {
                visits.set(i, visit);
                booking.save();
                // Returns right after the replacement so the visit is not also appended.
                return;
            }
        }
        visits.add(visit);
        booking.save();
    }

    /**
     * Sets status and status time on the visit getVisit finds, with no check that it falls today;
     * nothing is saved when the visit is not found.
     */
    public static void updateTodayScheduledVisitJobStatus(int status, int visitId, Date time, int bookingId, boolean isBase) {
        Booking booking = Booking.getByID(bookingId);
        BookingMultipleDays visit = getVisit(booking, visitId, isBase);
        if (visit != null) {
            visit.scheduled_visit_job_status = status;
            visit.job_status_time = time;
            booking.save();
        }
    }

    /**
     * Stores the arrival estimate as given and saves the booking; it is a no-op when the visit is
     * not found.
     */
    public static void updateTodayScheduledVisitEstimateTimeToArrive(int visitId, String estimateTimeToArrive, int bookingId, boolean isBase) {
        Booking booking = Booking.getByID(bookingId);
        BookingMultipleDays visit = getVisit(booking, visitId, isBase);
        if (visit != null) {
            visit.estimate_time_to_arrive = estimateTimeToArrive;
            booking.save();
        }
    }

    /**
     * Sets notify_admins to "1" and saves; calling it again leaves the value at "1".
     */
    public static void updateIsNotifyAdminForVisit(int bookingId, int visitId, boolean isBase) {
        Booking booking = Booking.getByID(bookingId);
        BookingMultipleDays visit = getVisit(booking, visitId, isBase);
        if (visit != null) {
            visit.notify_admins = "1";
            booking.save();
        }
    }

    @SerializedName("service_id")
    private int service_id;
    @SerializedName("clone")
    private int clone;
    @SerializedName("is_visited")
    private int is_visited;
    @SerializedName("extra_comments")
    private String extra_comments;
    @SerializedName("job_start_time")
    private Date job_start_time;
    @SerializedName("job_finish_time")
    private Date job_finish_time;

    public int getService_id() {
        return service_id;
    }

    public int getClone() {
        return clone;
    }

    public int getIs_visited() {
        return is_visited;
    }

    public String getExtra_comments() {
        return extra_comments;
    }

    public void setExtra_comments(String extra_comments) {
        this.extra_comments = extra_comments;
    }

    public void setJob_start_time(Date job_start_time) {
        this.job_start_time = job_start_time;
    }

    public void setJob_finish_time(Date job_finish_time) {
        this.job_finish_time = job_finish_time;
    }

    /**
     * The visit of a stored booking: its base visit, or the visit with this id.
     */
    public static BookingMultipleDays getByID(int visitId, boolean isBase, int bookingId) {
        // Same lookup as getVisit with the arguments in a different order: visit id, base flag,
        // then booking id.
        return getVisit(Booking.getByID(bookingId), visitId, isBase);
    }

    private static List<BookingMultipleDays> visitsOf(int bookingId) {
        Booking booking = Booking.getByID(bookingId);
        // Gives a new empty list when the booking or its list is missing, so callers can loop
        // without null checks. Otherwise it returns the booking's own list, which the callers here
        // only read.
        return booking == null || booking.getBookingMultipleDays() == null ? new ArrayList<BookingMultipleDays>() : booking.getBookingMultipleDays();
    }

    /**
     * The booking's visits that start from now on.
     */
    public static List<BookingMultipleDays> getFutureVisitsByDateTime(int bookingId) {
        List<BookingMultipleDays> list = new ArrayList<>();
        // Keeps only visits strictly after now, so a visit that started earlier today, or starts
        // this very millisecond, is left out.
        Date now = new Date();
        for (BookingMultipleDays visit : visitsOf(bookingId))
            if (visit.dateStart != null && visit.dateStart.after(now))
                list.add(visit);
        return list;
    }

    /**
     * The booking's visits from today on that were not visited yet (a booking goes back to "to do"
     * only with one).
     */
    public static List<BookingMultipleDays> getFutureDatesForToDo(int bookingId) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        List<BookingMultipleDays> list = new ArrayList<>();
        // Unlike getFutureVisitsByDateTime, this counts from local midnight. At 14:00, a
        // not-yet-visited visit that started at 09:00 today is kept here but not there.
        for (BookingMultipleDays visit : visitsOf(bookingId))
            if (visit.dateStart != null && !visit.dateStart.before(today.getTime()) && visit.is_visited == 0)
                list.add(visit);
        return list;
    }

    /**
     * The booking's future visits that were neither declined nor attended: a booking is completed
     * only without them.
     */
    public static List<BookingMultipleDays> getFutureDatesForCompletedVisitIsDeclinedOrAttended(int bookingId) {
        List<BookingMultipleDays> list = new ArrayList<>();
        // Builds on getFutureVisitsByDateTime, so visits that began earlier today are not counted.
        // A visit is pending when is_visited is 0 and its status is below 5.
        for (BookingMultipleDays visit : getFutureVisitsByDateTime(bookingId))
            if (visit.is_visited == 0 && visit.scheduled_visit_job_status < JOB_STATUS_FINISHED)
                list.add(visit);
        return list;
    }

    /**
     * Whether one of the booking's visits today is attended (its job arrived or started).
     */
    public static boolean getAttendantVisitTodayProcess(int bookingId) {
        // isToday compares against the device's current local day, and the loop stops at the first
        // of today's visits with status 3 or more.
        for (BookingMultipleDays visit : visitsOf(bookingId))
            if (visit.dateStart != null && android.text.format.DateUtils.isToday(visit.dateStart.getTime())
                    && visit.scheduled_visit_job_status >= 3)
                return true;
        return false;
    }

    /**
     * The booking's visits of one service (and its clone).
     */
    public static List<BookingMultipleDays> getMultipleDaysForService(int bookingId, int serviceId, int clone) {
        List<BookingMultipleDays> list = new ArrayList<>();
        // Both service and clone must match, so clone 0 and clone 1 of the same service are kept
        // apart.
        for (BookingMultipleDays visit : visitsOf(bookingId))
            if (visit.service_id == serviceId && visit.clone == clone)
                list.add(visit);
        return list;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    /**
     * Today's visits of the booking that still need an action.
     */
    public static List<BookingMultipleDays> getTodayDatesWithAction(int bookingId) {
        List<BookingMultipleDays> visits = new ArrayList<>();
        // Reuses the all-bookings scan and keeps visits whose own booking_id matches, so it walks
        // every stored booking even for one booking.
        for (BookingMultipleDays day : getTodayDatesWithAction()) {
            if (day.booking_id == bookingId)
                visits.add(day);
        }
        return visits;
    }
}
