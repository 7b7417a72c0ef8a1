package au.jallemex.app.interfaces;

import au.jallemex.app.db.table.Booking;

/**
 * Told when a customer's properties were saved, or are to be edited.
 */
public interface OnSaveCustomerProperties {
    void onSuccess();

    void onSuccessFromBooking(Booking booking);

    void onEditFromBookingDetails(int customerId, String customerName, int bookingId, int propertyId);
}
