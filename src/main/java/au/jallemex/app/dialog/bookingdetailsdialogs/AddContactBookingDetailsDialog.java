/*
 * Shows a form for a new contact's first name, last name, mobile and email, and checks only that
 * the first name is filled. It then posts the fields with the booking and customer ids to the
 * server on a background thread. getInstance must create the dialog, because save reads both ids
 * from the arguments it puts there. On a success reply the returned bookings are stored, the
 * booking is re-read by id and passed to the host activity if it implements the callback, and the
 * dialog closes. Any other reply shows the server's message in tv_error.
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
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.bookingDetails.AddEditCustomerContactResponse;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.interfaces.BookingDetailsAddEditActionsCallBack;

import okhttp3.FormBody;

/**
 * Adds a contact person to the booking's customer. The server's booking is stored and the
 * hosting screen (BookingDetailsAddEditActionsCallBack) shows it.
 */
public class AddContactBookingDetailsDialog extends DialogFragment {
    private EditText et_first_name;
    private EditText et_last_name;
    private EditText et_mobile;
    private EditText et_email;
    private TextView tv_error;
    private TextView tv_save;
    private ProgressBar pb_save;

    /**
     * Calls booking.getCustomer() at once, so the booking passed in must have a customer. Only the
     * two ids are kept in the arguments, not the Booking object.
     */
    public static AddContactBookingDetailsDialog getInstance(Booking booking) {
        AddContactBookingDetailsDialog dialog = new AddContactBookingDetailsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("booking_id", booking.getId());
        bundle.putInt("customer_id", booking.getCustomer().getId());
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_add_contact_booking_details, null);
        et_first_name = view.findViewById(R.id.et_first_name);
        et_last_name = view.findViewById(R.id.et_last_name);
        et_mobile = view.findViewById(R.id.et_mobile);
        et_email = view.findViewById(R.id.et_email);
        tv_error = view.findViewById(R.id.tv_error);
        tv_save = view.findViewById(R.id.tv_save);
        pb_save = view.findViewById(R.id.pb_save);
        // The listener is on the layout's own save view, not on an AlertDialog positive button, so
        // a failed check or a server error leaves the dialog open for another try.
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of trim, whitespace-only input counts as empty. Last name, mobile and
                // email may be blank and are then sent as empty strings.
                if (et_first_name.getText().toString().trim().isEmpty()) {
                    showError(getString(R.string.first_name_required));
                    return;
                }
                save();
            }
        });
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.add_contact)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void save() {
        final int bookingId = requireArguments().getInt("booking_id");
        final FormBody.Builder builder = new FormBody.Builder()
                .add("booking_id", "" + bookingId)
                .add("customer_id", "" + requireArguments().getInt("customer_id"))
                .add("first_name", et_first_name.getText().toString().trim())
                .add("last_name", et_last_name.getText().toString().trim())
                .add("mobile1", et_mobile.getText().toString().trim())
                .add("email1", et_email.getText().toString().trim());
        // Swaps the save view for the progress ring before the thread starts; the UI-thread reply
        // handler swaps it back before anything else.
        MsgWrapper.showRingProgress(pb_save, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AddEditCustomerContactResponse response = RequestWrapper.addEditCustomerContact(builder);
                // The fragment may have been detached while the request ran; the reply is then
                // dropped and nothing is stored.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MsgWrapper.dismissRingProgress(pb_save, tv_save);
                        // A null reply, or one without a type, only hides the ring: the dialog
                        // stays open and no message is shown.
                        if (response == null || response.getType() == null)
                            return;
                        switch (response.getType()) {
                            case success:
                                // Stored before refreshBooking so that Booking.getByID reads the
                                // server's updated copy, which includes the new contact.
                                if (response.getResultAllBookingObject() != null && response.getResultAllBookingObject().getBookings() != null)
                                    Booking.saveBookings(response.getResultAllBookingObject().getBookings());
                                if (getActivity() instanceof BookingDetailsAddEditActionsCallBack)
                                    ((BookingDetailsAddEditActionsCallBack) getActivity()).refreshBooking(Booking.getByID(bookingId));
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
