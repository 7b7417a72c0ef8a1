/*
 * Records a visit's job status change as a stored Table row.
 * saveBookingTodayScheduledVisitJobStatus builds the row field by field and saves it, and getAll
 * reads every such row back. The row key joins booking id, visit id, status and the time in
 * milliseconds, so two changes that agree on all four share one key. Nothing in this class deletes
 * rows.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.Utils.Utils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * A visit's job status change made while offline, kept until it can be sent with
 * today-scheduled-visit-job-status.
 */
public class BookingTodayScheduledVisitJobStatus extends Table {
    @SerializedName("scheduled_visit_job_status")
    private int scheduled_visit_job_status;
    /**
     * A plain boolean with no NumberToBooleanAdapter, unlike the flags in BookingService.
     */
    @SerializedName("is_base")
    private boolean is_base;
    @SerializedName("visit_id")
    private int visit_id;
    @SerializedName("booking_id")
    private int booking_id;
    @SerializedName("job_status_time")
    private Date job_status_time;
    @SerializedName("lat")
    private double lat;
    @SerializedName("lon")
    private double lon;
    @SerializedName("estimate_time_to_finish")
    private String estimate_time_to_finish;
    @SerializedName("estimated_time_arrival")
    private String estimated_time_arrival;
    /**
     * Kept as the int the caller passes; this class gives it no meaning.
     */
    @SerializedName("change_job_status_to_running_late")
    private int change_job_status_to_running_late;

    @Override
    protected String rowKey() {
        // job_status_time must be set or getTime throws; booking 7, visit 3, status 2 at 1000 ms
        // gives "7-3-2-1000".
        return booking_id + "-" + visit_id + "-" + scheduled_visit_job_status + "-" + job_status_time.getTime();
    }

    public static void saveBookingTodayScheduledVisitJobStatus(int status, boolean isBase, int visitId, int bookingId, Date jobStatusTime,
                                                               double lat, double lon, Date estimateTimeToFinish,
                                                               String estimatedTimeArrival, int changeJobStatusToRunningLate) {
        BookingTodayScheduledVisitJobStatus row = new BookingTodayScheduledVisitJobStatus();
        row.scheduled_visit_job_status = status;
        row.is_base = isBase;
        row.visit_id = visitId;
        row.booking_id = bookingId;
        row.job_status_time = jobStatusTime;
        row.lat = lat;
        row.lon = lon;
        // The finish estimate arrives as a Date and is stored as text in the
        // Utils.sdfDateTimeToSend format; a null Date stays null. The arrival estimate is already
        // text and is stored as given.
        row.estimate_time_to_finish = estimateTimeToFinish == null ? null : Utils.sdfDateTimeToSend.format(estimateTimeToFinish);
        row.estimated_time_arrival = estimatedTimeArrival;
        row.change_job_status_to_running_late = changeJobStatusToRunningLate;
        // Stores the row under the key from rowKey, which needs jobStatusTime to be non-null.
        row.save();
    }

    public static List<BookingTodayScheduledVisitJobStatus> getAll() {
        return all(BookingTodayScheduledVisitJobStatus.class);
    }
}
