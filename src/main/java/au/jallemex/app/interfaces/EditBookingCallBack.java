/*
 * Holds one address-edit listener for the whole process, with the holder made on the first
 * getInstance call. setEditBookingListener replaces any earlier listener. onSuccessEditAddress
 * passes the booking to the current listener, or does nothing when none is set.
 */
package au.jallemex.app.interfaces;

import au.jallemex.app.db.table.Booking;

/**
 * Carries address edits made in the address screen to the screen that shows the booking.
 */
public class EditBookingCallBack {
    private static EditBookingCallBack instance;
    private EditAddressCallBack editAddressCallBack;

    public interface EditAddressCallBack {
        void onSuccessEditAddress(Booking booking);
    }

    public static EditBookingCallBack getInstance() {
        if (instance == null)
            instance = new EditBookingCallBack();
        return instance;
    }

    public void setEditBookingListener(EditAddressCallBack callBack) {
        editAddressCallBack = callBack;
    }

    public void onSuccessEditAddress(Booking booking) {
        if (editAddressCallBack != null)
            editAddressCallBack.onSuccessEditAddress(booking);
    }
}
