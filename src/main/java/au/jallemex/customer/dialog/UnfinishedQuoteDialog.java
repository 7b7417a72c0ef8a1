/*
 * Shows a message with two buttons that report back through a GeneralCallback. Continue passes the
 * type given to newInstance to onSuccess; cancel calls onFailed. Either button closes the dialog
 * after the callback runs. The type and callback are kept only in fields, so after recreation the
 * type is 0 and there is no callback.
 */
package au.jallemex.customer.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.interfaces.GeneralCallback;

import com.rsvp.app.R;

/**
 * Tells the customer of an unfinished quote: continuing reports onSuccess(type) to the caller,
 * cancelling reports onFailed.
 */
public class UnfinishedQuoteDialog extends DialogFragment {
    /**
     * This dialog does not interpret the value; it only hands it back to the caller on continue.
     */
    private int type;
    private GeneralCallback generalCallback;

    public static UnfinishedQuoteDialog newInstance(int type, GeneralCallback generalCallback) {
        UnfinishedQuoteDialog dialog = new UnfinishedQuoteDialog();
        dialog.type = type;
        dialog.generalCallback = generalCallback;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.unfinished_quote)
                .setPositiveButton(R.string.continues, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The null check keeps a dialog without a callback from crashing; the
                        // button still closes it.
                        if (generalCallback != null)
                            generalCallback.onSuccess(type);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling is reported too, so the caller learns of both outcomes.
                        if (generalCallback != null)
                            generalCallback.onFailed();
                    }
                })
                .create();
    }
}
