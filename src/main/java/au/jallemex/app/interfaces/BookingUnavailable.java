package au.jallemex.app.interfaces;

/**
 * A row of the day's list: a booking, an estimate or an unavailable period.
 */
public interface BookingUnavailable {
    boolean isBooking();

    boolean isEstimate();
}
