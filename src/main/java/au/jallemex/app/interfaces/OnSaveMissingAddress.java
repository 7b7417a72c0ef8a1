package au.jallemex.app.interfaces;

import au.jallemex.app.db.table.BookingAddress;

/**
 * Called when the missing-address dialog is saved.
 */
public interface OnSaveMissingAddress {
    void onSave(String first_name, int otpOption, String phone_number, BookingAddress bookingAddress);
}
