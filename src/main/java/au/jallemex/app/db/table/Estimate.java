/*
 * Stores estimates as local rows keyed by id, and lets callers fetch one by id or all those
 * created on a given calendar day. Through BookingUnavailable it reports itself as an estimate,
 * not a booking. Table keeps every row as JSON, so each lookup parses stored rows.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.interfaces.BookingUnavailable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * An estimate of the contractor.
 */
public class Estimate extends Table implements BookingUnavailable {
    @SerializedName("id")
    private int id;
    @SerializedName("estimate_number")
    private String estimate_number;
    @SerializedName("booking")
    private Booking booking;
    @SerializedName("created")
    private Date created;
    @SerializedName("estimate_type")
    private EstimateType estimate_type;

    public int getId() {
        return id;
    }

    public String getEstimate_number() {
        return estimate_number;
    }

    public Booking getBooking() {
        return booking;
    }

    public Date getCreated() {
        return created;
    }

    public EstimateType getEstimate_type() {
        return estimate_type;
    }

    @Override
    protected String rowKey() {
        // This is the key find uses: getByID passes the int id, and Table turns it into the same
        // decimal string.
        return String.valueOf(id);
    }

    public enum EstimateType {
        booking, draft, unknown
    }

    @Override
    public boolean isBooking() {
        return false;
    }

    @Override
    public boolean isEstimate() {
        return true;
    }

    /**
     * The estimates created on one day.
     */
    public static List<Estimate> getEstimatesOfDay(Date day) {
        // The year and the day of the year are compared in the device's default time zone. The
        // fifth day of two different years shares DAY_OF_YEAR 5, so the year check is what keeps
        // them apart.
        Calendar wanted = Calendar.getInstance();
        wanted.setTime(day);
        Calendar created = Calendar.getInstance();
        List<Estimate> list = new ArrayList<>();
        for (Estimate estimate : all(Estimate.class)) {
            // Estimates with no creation date are skipped, never matched.
            if (estimate.created == null)
                continue;
            created.setTime(estimate.created);
            if (created.get(Calendar.YEAR) == wanted.get(Calendar.YEAR) && created.get(Calendar.DAY_OF_YEAR) == wanted.get(Calendar.DAY_OF_YEAR))
                list.add(estimate);
        }
        return list;
    }

    public static Estimate getByID(int id) {
        return find(Estimate.class, id);
    }

    /**
     * Gives the same result as getByID.
     */
    public static Estimate getEstimateByID(int id) {
        return getByID(id);
    }
}
