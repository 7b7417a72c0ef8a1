/*
 * Holds one period in which the contractor is unavailable, and keeps it in the local store through
 * Table under its event id. Periods arrive from the server as JSON through the SerializedName
 * fields. saveAll replaces the whole stored set, and getUnavailablesOfDay filters that set for one
 * calendar day.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.interfaces.BookingUnavailable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A period in which the contractor is not available.
 */
public class Unavailable extends Table implements BookingUnavailable {
    @SerializedName("unavailable_event_id")
    private int unavailable_event_id;
    @SerializedName("title")
    private String title;
    @SerializedName("start_date")
    private Date startDate;
    @SerializedName("end_date")
    private Date endDate;
    @SerializedName("postcode")
    private String postcode;

    public int getUnavailable_event_id() {
        return unavailable_event_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    @Override
    protected String rowKey() {
        // The server's event id is the key, so a period that was never given an id is stored under
        // "0".
        return String.valueOf(unavailable_event_id);
    }

    @Override
    public boolean isBooking() {
        // Both flags are false, so code that takes a BookingUnavailable treats this as neither a
        // booking nor an estimate.
        return false;
    }

    @Override
    public boolean isEstimate() {
        return false;
    }

    /**
     * The periods that start on one day.
     */
    public static List<Unavailable> getUnavailablesOfDay(Date day) {
        Calendar wanted = Calendar.getInstance();
        wanted.setTime(day);
        Calendar start = Calendar.getInstance();
        List<Unavailable> list = new ArrayList<>();
        for (Unavailable unavailable : all(Unavailable.class)) {
            // A period with no start date can't be placed on a day, so it is skipped.
            if (unavailable.startDate == null)
                continue;
            start.setTime(unavailable.startDate);
            // The dates are compared by year and day of year in the device's default time zone,
            // and only the start date counts. A period from 23:00 on 4 May to 01:00 on 5 May is
            // listed for 4 May only.
            if (start.get(Calendar.YEAR) == wanted.get(Calendar.YEAR) && start.get(Calendar.DAY_OF_YEAR) == wanted.get(Calendar.DAY_OF_YEAR))
                list.add(unavailable);
        }
        return list;
    }

    /**
     * Replaces the stored rows with the server's list.
     */
    public static void saveAll(List<Unavailable> rows) {
        // Deleting first drops any period the server no longer sends, and an empty list leaves no
        // periods stored.
        deleteAll(Unavailable.class);
        for (Unavailable row : rows)
            row.save();
    }
}
