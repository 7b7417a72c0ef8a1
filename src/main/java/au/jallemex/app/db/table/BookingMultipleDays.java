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
    @SerializedName("id")
    private int id;
    @SerializedName("booking_id")
    private int booking_id;
    @SerializedName("date_start")
    private Date dateStart;
    @SerializedName("date_end")
    private Date dateEnd;
    @SerializedName("booking_service_ids_with_clones")
    private ArrayList<BookingServiceIdsWithClone> bookingServiceIdsWithClones;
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

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    /**
     * Today's visits that still need an action (not finished yet).
     */
    public static List<BookingMultipleDays> getTodayDatesWithAction() {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        List<BookingMultipleDays> today = new ArrayList<>();
        for (BookingMultipleDays day : all(BookingMultipleDays.class)) {
            if (day.dateStart != null && !day.dateStart.before(start.getTime()) && day.dateStart.before(end.getTime())
                    && day.scheduled_visit_job_status < JOB_STATUS_FINISHED)
                today.add(day);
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

    public String isNotify_admins() {
        return notify_admins;
    }

    public void setNotify_admins(String notify_admins) {
        this.notify_admins = notify_admins;
    }

    public String getEstimate_time_to_arrive() {
        return estimate_time_to_arrive;
    }

    public Booking getBooking() {
        return Booking.getByID(booking_id);
    }

    /**
     * The visit of a stored booking: its base visit, or the visit with this id.
     */
    static BookingMultipleDays getVisit(Booking booking, int visitId, boolean isBase) {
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
        if (booking == null || booking.getBookingMultipleDays() == null)
            return;
        ArrayList<BookingMultipleDays> visits = booking.getBookingMultipleDays();
        for (int i = 0; i < visits.size(); i++) {
            if (visits.get(i).id == visit.id) {
                visits.set(i, visit);
                booking.save();
                return;
            }
        }
        visits.add(visit);
        booking.save();
    }

    public static void updateTodayScheduledVisitJobStatus(int status, int visitId, Date time, int bookingId, boolean isBase) {
        Booking booking = Booking.getByID(bookingId);
        BookingMultipleDays visit = getVisit(booking, visitId, isBase);
        if (visit != null) {
            visit.scheduled_visit_job_status = status;
            visit.job_status_time = time;
            booking.save();
        }
    }

    public static void updateTodayScheduledVisitEstimateTimeToArrive(int visitId, String estimateTimeToArrive, int bookingId, boolean isBase) {
        Booking booking = Booking.getByID(bookingId);
        BookingMultipleDays visit = getVisit(booking, visitId, isBase);
        if (visit != null) {
            visit.estimate_time_to_arrive = estimateTimeToArrive;
            booking.save();
        }
    }

    public static void updateIsNotifyAdminForVisit(int bookingId, int visitId, boolean isBase) {
        Booking booking = Booking.getByID(bookingId);
        BookingMultipleDays visit = getVisit(booking, visitId, isBase);
        if (visit != null) {
            visit.notify_admins = "1";
            booking.save();
        }
    }

    /**
     * Today's visits of the booking that still need an action.
     */
    public static List<BookingMultipleDays> getTodayDatesWithAction(int bookingId) {
        List<BookingMultipleDays> visits = new ArrayList<>();
        for (BookingMultipleDays day : getTodayDatesWithAction()) {
            if (day.booking_id == bookingId)
                visits.add(day);
        }
        return visits;
    }
}
