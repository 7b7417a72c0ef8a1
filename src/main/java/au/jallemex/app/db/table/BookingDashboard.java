package au.jallemex.app.db.table;

import au.jallemex.app.interfaces.BookingUnavailable;

import java.util.Date;

/**
 * A booking as one day's list shows it: the booking, the visit day (if it has visit days), the
 * visit's times and its number among the booking's visits.
 */
public class BookingDashboard implements BookingUnavailable {
    private final Booking booking;
    private final BookingMultipleDays bookingMultipleDays;
    private final Date start_date;
    private final Date end_date;
    private final int countVisit;

    public BookingDashboard(Booking booking, BookingMultipleDays bookingMultipleDays, Date start_date, Date end_date, int countVisit) {
        this.booking = booking;
        this.bookingMultipleDays = bookingMultipleDays;
        this.start_date = start_date;
        this.end_date = end_date;
        this.countVisit = countVisit;
    }

    public BookingDashboard getBookingDashboard() {
        return this;
    }

    public Booking getBooking() {
        return booking;
    }

    public BookingMultipleDays getBookingMultipleDays() {
        return bookingMultipleDays;
    }

    public Date getStart_date() {
        return start_date;
    }

    public Date getEnd_date() {
        return end_date;
    }

    public int getCountVisit() {
        return countVisit;
    }

    @Override
    public boolean isBooking() {
        return true;
    }

    @Override
    public boolean isEstimate() {
        return false;
    }

    /**
     * A stored booking with one of its visits: the base visit when isBase is 1, otherwise the
     * visit with this id. Null when either is not stored.
     */
    public static BookingDashboard getBookingDashboardByBookingVisitId(int bookingId, int visitId, int isBase) {
        Booking booking = Booking.getByID(bookingId);
        BookingMultipleDays visit = BookingMultipleDays.getVisit(booking, visitId, isBase == 1);
        if (visit == null)
            return null;
        return new BookingDashboard(booking, visit, visit.getDateStart(), visit.getDateEnd(),
                booking.getBookingMultipleDays().indexOf(visit) + 1);
    }
}
