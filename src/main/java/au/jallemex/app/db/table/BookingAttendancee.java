/*
 * Records one check-in or check-out of a booking visit as a Table row mapped to JSON by Gson. It
 * holds the coordinates and distance at check-in and at check-out, notes, the automatic check-in
 * flags and a sync flag. Its row key is built from the booking and visit ids, and the static
 * getDistance gives the metres between two coordinates.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A check-in or check-out of a visit, kept until the server has it.
 */
public class BookingAttendancee extends Table {
    @SerializedName("booking_attendance_id")
    private int booking_attendance_id;
    @SerializedName("booking")
    private int booking;
    @SerializedName("user")
    private int user;
    @SerializedName("visit_id")
    private int visit_id;
    /**
     * Read and written through NumberToBooleanAdapter rather than as a plain JSON boolean.
     */
    @SerializedName("is_base")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_base;
    @SerializedName("check_in_lat")
    private double check_in_lat;
    @SerializedName("check_in_lon")
    private double check_in_lon;
    @SerializedName("check_in_distance")
    private double check_in_distance;
    @SerializedName("check_out_lat")
    private double check_out_lat;
    @SerializedName("check_out_lon")
    private double check_out_lon;
    @SerializedName("check_out_distance")
    private double check_out_distance;
    @SerializedName("notes")
    private String notes;
    /**
     * This flag, the one after it and is_synced are ints, not booleans, so Gson writes them to
     * JSON as numbers.
     */
    @SerializedName("is_auto_checkin_checkout")
    private int is_auto_checkin_checkout;
    @SerializedName("is_auto_checkin_without_confirmation")
    private int is_auto_checkin_without_confirmation;
    @SerializedName("is_synced")
    private int is_synced;

    public int getBooking_attendance_id() {
        return booking_attendance_id;
    }

    public void setBooking_attendance_id(int booking_attendance_id) {
        this.booking_attendance_id = booking_attendance_id;
    }

    public int getBooking() {
        return booking;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getVisit_id() {
        return visit_id;
    }

    public boolean isIs_base() {
        return is_base;
    }

    public double getCheck_in_lat() {
        return check_in_lat;
    }

    public double getCheck_in_lon() {
        return check_in_lon;
    }

    public double getCheck_in_distance() {
        return check_in_distance;
    }

    public double getCheck_out_lat() {
        return check_out_lat;
    }

    public double getCheck_out_lon() {
        return check_out_lon;
    }

    public double getCheck_out_distance() {
        return check_out_distance;
    }

    public String getNotes() {
        return notes;
    }

    public int getIs_auto_checkin_checkout() {
        return is_auto_checkin_checkout;
    }

    public int getIs_auto_checkin_without_confirmation() {
        return is_auto_checkin_without_confirmation;
    }

    public void setIs_synced(int is_synced) {
        this.is_synced = is_synced;
    }

    @Override
    protected String rowKey() {
        // Keys the row by booking and visit. Booking 41 with visit 7 gives "41_7", and visit id 0
        // gives "41_0". Two records for the same booking and visit therefore share one key,
        // whatever their check case.
        return booking + "_" + visit_id;
    }

    // The travel mode asked for when the drive to a booking is timed.
    public static final String CAR_MODE_STRING = "driving";

    public static final String CHECK_IN = "check_in";

    @SerializedName("check_case")
    private String checkCase;
    @SerializedName("check_in_time")
    private Date check_in_time;

    public void setBooking(int booking) {
        this.booking = booking;
    }

    public void setVisit_id(int visit_id) {
        this.visit_id = visit_id;
    }

    public void setIs_base(boolean is_base) {
        this.is_base = is_base;
    }

    public void setCheck_in_lat(double check_in_lat) {
        this.check_in_lat = check_in_lat;
    }

    public void setCheck_in_lon(double check_in_lon) {
        this.check_in_lon = check_in_lon;
    }

    public void setCheck_in_distance(double check_in_distance) {
        this.check_in_distance = check_in_distance;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setIs_auto_checkin_checkout(int is_auto_checkin_checkout) {
        this.is_auto_checkin_checkout = is_auto_checkin_checkout;
    }

    public void setCheckCase(String checkCase) {
        this.checkCase = checkCase;
    }

    public void setCheck_in_time(Date check_in_time) {
        this.check_in_time = check_in_time;
    }

    /**
     * Metres between two points.
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        // distanceBetween writes the distance in metres into results[0]. A one-element array is
        // enough because it reports the bearings only into longer arrays.
        float[] results = new float[1];
        android.location.Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        // The float result is widened to double; for example, two points one degree of latitude
        // apart give roughly 111000 metres.
        return results[0];
    }
}
