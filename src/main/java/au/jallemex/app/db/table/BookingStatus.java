package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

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
}
