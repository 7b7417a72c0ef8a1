package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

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
}
