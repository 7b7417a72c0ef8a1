/*
 * Builds one list row per start date and appends the end time when there is an end at the same
 * index. OK calls the callback's onSuccess. Cancel has no listener, so it only closes the dialog.
 * The date lists and the callback are kept in fields set by getInstance.
 */
package au.jallemex.customer.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the start and end of every booking a repeat or a package makes; OK confirms them
 * (callback.onSuccess), Cancel leaves them unsaved.
 */
public class RepeatedBookingsStartEndDatesConfirmation extends DialogFragment {
    /**
     * Starts out empty, so a recreated dialog that skipped getInstance shows an empty list instead
     * of failing on null.
     */
    private ArrayList<Date> customized_start = new ArrayList<>();
    private ArrayList<Date> customized_end = new ArrayList<>();
    private int mode;
    private GeneralCallback callback;

    public static RepeatedBookingsStartEndDatesConfirmation getInstance(ArrayList<Date> customized_start, ArrayList<Date> customized_end,
                                                                      int mode, GeneralCallback callback) {
        RepeatedBookingsStartEndDatesConfirmation dialog = new RepeatedBookingsStartEndDatesConfirmation();
        dialog.customized_start = customized_start;
        dialog.customized_end = customized_end;
        dialog.mode = mode;
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The start list sets the row count, so extra end dates are ignored. Example: two starts
        // and one end give a first row of "start - end time" and a second row with only its start.
        String[] rows = new String[customized_start.size()];
        for (int i = 0; i < customized_start.size(); i++) {
            rows[i] = CustomerUtils.sdfDateTimeToSend.format(customized_start.get(i))
                    + (i < customized_end.size() ? " - " + CustomerUtils.sdfTime24Hours.format(customized_end.get(i)) : "");
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.repeated_date)
                .setItems(rows, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a callback, OK just closes the dialog.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
