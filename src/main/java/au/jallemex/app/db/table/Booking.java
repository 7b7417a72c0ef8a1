package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A booking of the contractor, as get-all-bookings gives it.
 */
public class Booking extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("booking_num")
    private String booking_num;
    @SerializedName("status")
    private String status;
    @SerializedName("customer_id")
    private int customer_id;
    @SerializedName("is_sync")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_sync;

    public int getId() {
        return id;
    }

    public String getBooking_num() {
        return booking_num;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public boolean isIs_sync() {
        return is_sync;
    }

    public void setIs_sync(boolean is_sync) {
        this.is_sync = is_sync;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    public static Booking getByID(int id) {
        return find(Booking.class, id);
    }

    public static List<Booking> getAll() {
        return all(Booking.class);
    }

    /**
     * Stores the server's bookings as they came, in step with the server.
     */
    public static void saveBookings(ArrayList<Booking> bookings) {
        for (Booking booking : bookings) {
            booking.setIs_sync(true);
            booking.save();
        }
    }

    /**
     * Marks whether the stored booking is in step with the server.
     */
    public static void setIsSyncByBookingID(int bookingId, boolean isSync) {
        Booking booking = getByID(bookingId);
        if (booking != null) {
            booking.setIs_sync(isSync);
            booking.save();
        }
    }
}
