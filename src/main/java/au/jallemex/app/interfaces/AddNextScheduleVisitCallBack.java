package au.jallemex.app.interfaces;

import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingMultipleDays;

/**
 * Told when a visit of the booking was added or changed.
 */
public interface AddNextScheduleVisitCallBack {
    void refreshSchedule(BookingMultipleDays multipleDays, Booking booking, boolean isClone);

    void refreshSchedule(Booking booking);
}
