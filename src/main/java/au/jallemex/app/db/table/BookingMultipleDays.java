package au.jallemex.app.db.table;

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
}
