package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A booking status of the company.
 */
public class BookingStatus extends Table {
    @SerializedName("id")
    private int bookingStatusId;
    @SerializedName("name")
    private String bookingStatus;
    @SerializedName("color")
    private String color;

    public int getBookingStatusId() {
        return bookingStatusId;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public String getColor() {
        return color;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(bookingStatusId);
    }

    /**
     * Replaces the stored rows with the server's list.
     */
    public static void saveAll(List<BookingStatus> rows) {
        deleteAll(BookingStatus.class);
        for (BookingStatus row : rows)
            row.save();
    }

    public static BookingStatus getBookingStatusByName(String name) {
        for (BookingStatus status : all(BookingStatus.class))
            if (status.bookingStatus != null && status.bookingStatus.equalsIgnoreCase(name))
                return status;
        return null;
    }

    // Whether a booking in this status may carry an invoice.
    @SerializedName("can_have_invoice")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean can_have_invoice;

    public boolean isCan_have_invoice() {
        return can_have_invoice;
    }

    /**
     * The status name, as lists of statuses show it.
     */
    @Override
    public String toString() {
        return bookingStatus;
    }

    /**
     * The statuses a booking may go to from its status (AllowedBookingStatus); empty when none are
     * stored for it.
     */
    public static List<BookingStatus> getBookingStatusByName(Booking.ConvertStatus convertStatus, String status, int bookingId) {
        List<BookingStatus> list = new ArrayList<>();
        AllowedBookingStatus allowed = AllowedBookingStatus.getByName(status);
        if (allowed == null || allowed.getAllowed() == null)
            return list;
        for (String name : allowed.getAllowed()) {
            BookingStatus bookingStatus = getBookingStatusByName(name);
            if (bookingStatus != null)
                list.add(bookingStatus);
        }
        return list;
    }
}
