package au.jallemex.app.entities;
import java.util.Date;

/**
 * The booking being made in the booking wizard.
 */
public class NewBooking {

    public enum WorkType {
        residential, commercial
    }

    // The booking's address, and the date its package runs out.
    private String bookingSubUrb;
    private String bookingPostCode;
    private String bookingState;
    private int bookingCityId;
    private Date package_expiry_date;

    public String getBookingSubUrb() {
        return bookingSubUrb;
    }

    public String getBookingPostCode() {
        return bookingPostCode;
    }

    public String getBookingState() {
        return bookingState;
    }

    public int getBookingCityId() {
        return bookingCityId;
    }

    public Date getPackage_expiry_date() {
        return package_expiry_date;
    }
}
