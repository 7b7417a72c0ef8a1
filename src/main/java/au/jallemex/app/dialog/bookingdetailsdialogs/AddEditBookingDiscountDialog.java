/*
 * Shows one number field, prefilled with the booking's current discount, and accepts a value from
 * 0 up to the total given to getInstance. The accepted value is sent on a background thread. On a
 * success reply the returned bookings are stored, the booking is re-read by id and passed to the
 * host activity's editDiscount, and the dialog closes. Any other reply shows the server's message.
 * The host activity must implement EditDiscountInterface, since saveDiscount casts to it.
 */
package au.jallemex.app.dialog.bookingdetailsdialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.EditBookingResponse;
import au.jallemex.app.db.table.Booking;

/**
 * Adds or changes a booking's discount (an amount of the booking's total). The server's booking
 * is stored and the hosting screen (EditDiscountInterface) shows it.
 */
public class AddEditBookingDiscountDialog extends DialogFragment {

    /**
     * Implemented by the activity hosting this dialog; it receives the booking as stored after the
     * change.
     */
    public interface EditDiscountInterface {
        void editDiscount(Booking booking);
    }

    private EditText et_discount;
    private TextView tv_error;
    private TextView tv_save;
    private ProgressBar pb_save;

    /**
     * total is passed in rather than read from the booking, and it is the upper bound checked
     * before saving.
     */
    public static AddEditBookingDiscountDialog getInstance(Booking booking, double total) {
        AddEditBookingDiscountDialog dialog = new AddEditBookingDiscountDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("booking_id", booking.getId());
        bundle.putDouble("discount", booking.getDiscount_included());
        bundle.putDouble("total", total);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_add_edit_booking_discount, null);
        et_discount = view.findViewById(R.id.et_discount);
        tv_error = view.findViewById(R.id.tv_error);
        tv_save = view.findViewById(R.id.tv_save);
        pb_save = view.findViewById(R.id.pb_save);
        final double total = requireArguments().getDouble("total");
        double discount = requireArguments().getDouble("discount");
        // A zero discount leaves the field empty instead of showing 0.
        if (discount > 0)
            et_discount.setText(Utils.precision.format(discount));
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double discount = Utils.ParseDouble(et_discount.getText().toString());
                // Both ends are allowed. With a total of 100, both 0 and 100 are saved, while
                // 100.5 or -1 shows the error; sending 0 clears the discount.
                if (discount < 0 || discount > total) {
                    showError(getString(R.string.discount_more_than_total));
                    return;
                }
                saveDiscount(discount);
            }
        });
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.discount)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void saveDiscount(final double discount) {
        final int bookingId = requireArguments().getInt("booking_id");
        // Cast before the request starts, so a host that does not implement the interface fails
        // here on the UI thread rather than after the request.
        final EditDiscountInterface host = (EditDiscountInterface) requireActivity();
        MsgWrapper.showRingProgress(pb_save, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final EditBookingResponse response = RequestWrapper.updateBookingDiscount(bookingId, discount);
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MsgWrapper.dismissRingProgress(pb_save, tv_save);
                        if (response == null || response.getType() == null)
                            return;
                        switch (response.getType()) {
                            case success:
                                // Read first so the host still gets the locally stored booking
                                // when the reply carries no bookings. It is read again after
                                // saveBookings to pick up the server's copy.
                                Booking booking = Booking.getByID(bookingId);
                                if (response.getResultAllBookingObject() != null && response.getResultAllBookingObject().getBookings() != null) {
                                    Booking.saveBookings(response.getResultAllBookingObject().getBookings());
                                    booking = Booking.getByID(bookingId);
                                }
                                host.editDiscount(booking);
                                dismiss();
                                break;
                            default:
                                showError(response.getMsg());
                                break;
                        }
                    }
                });
            }
        }).start();
    }

    private void showError(String message) {
        tv_error.setText(message);
        tv_error.setVisibility(View.VISIBLE);
    }
}
