/*
 * Builds a two-button confirmation for requesting edit access to a booking, with the message
 * chosen by the refund flag in its arguments. On confirm, RequestWrapper.RequestEditAccess runs on
 * a new thread, and the server's reply message is shown if there is one.
 */
package au.jallemex.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.EditPaymentResponse;

/**
 * Asks whether to request access from the office to edit the booking (argument "booking_id";
 * "is_refund" 1 when it is for a refund), and sends the request.
 */
public class DialogAccessRequestConfirm extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when no arguments were set, and a missing
        // booking_id reads as 0.
        final int bookingId = requireArguments().getInt("booking_id");
        // An is_refund of anything other than 1, or none at all, gives the plain message.
        boolean isRefund = requireArguments().getInt("is_refund", 0) == 1;
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.access_request)
                .setMessage(isRefund ? R.string.access_request_refund_message : R.string.access_request_message)
                .setPositiveButton(R.string.send_request, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request runs off the main thread because Android does not allow
                        // network calls on it; by this point the dialog has already closed.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                EditPaymentResponse response = RequestWrapper.RequestEditAccess(bookingId);
                                // Nothing is shown when the response or its message is null.
                                if (response != null && response.getMsg() != null)
                                    MsgWrapper.showMessage("", response.getMsg());
                            }
                        }).start();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
