package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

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

    public int getIs_synced() {
        return is_synced;
    }

    public void setIs_synced(int is_synced) {
        this.is_synced = is_synced;
    }

    @Override
    protected String rowKey() {
        return booking + "_" + visit_id;
    }

    // The travel mode asked for when the drive to a booking is timed.
    public static final String CAR_MODE_STRING = "driving";
}
