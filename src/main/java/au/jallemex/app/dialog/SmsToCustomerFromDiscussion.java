/*
 * Asks whether to send a discussion message by SMS as well. Yes starts an ACTION_SENDTO intent
 * whose smsto: address is the phone argument and whose sms_body extra is the message. No just
 * closes the dialog.
 */
package au.jallemex.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;

/**
 * Offers to send a discussion message to the customer by SMS as well: yes opens the messaging app
 * with the customer's number and the message.
 */
public class SmsToCustomerFromDiscussion extends DialogFragment {

    public static SmsToCustomerFromDiscussion newInstance(int bookingId, int customerId, String phone, String message) {
        SmsToCustomerFromDiscussion dialog = new SmsToCustomerFromDiscussion();
        Bundle args = new Bundle();
        // The values go into the arguments Bundle, so they survive when the fragment is recreated.
        args.putInt("booking_id", bookingId);
        args.putInt("customer_id", customerId);
        args.putString("phone", phone);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments is null unless the dialog was built with newInstance, and then these calls
        // throw.
        final String phone = getArguments().getString("phone");
        final String message = getArguments().getString("message");
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.send_message_by_sms, phone))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_SENDTO with an smsto: URI goes to apps that handle smsto:. The
                        // number is used exactly as given.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                        // sms_body fills in the text, and the user still sends it from that app.
                        intent.putExtra("sms_body", message);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }
}
