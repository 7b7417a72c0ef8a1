package au.jallemex.app.interfaces;

import au.jallemex.app.db.table.Booking;

/**
 * A screen showing a booking, told when the booking changed.
 */
public interface BookingDetailsAddEditActionsCallBack {
    void refreshBooking(Booking booking);
}
