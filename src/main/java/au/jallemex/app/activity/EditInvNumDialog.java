/*
 * Builds an alert dialog around an editable invoice number, prefilled from the arguments, with a
 * save view and a cancel button. Tapping save rejects a blank entry with a local error. Otherwise
 * it passes the trimmed number and the dialog itself to the host activity, which can later call
 * showError or dismiss it.
 */
package au.jallemex.app.activity;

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

/**
 * Changes an invoice's number (argument "inv_num": the current one). The typed number goes to
 * the hosting screen (EditInvNumDialogCallback), which sends it and closes the dialog.
 */
public class EditInvNumDialog extends DialogFragment {
    public ProgressBar progressBar3;
    public TextView tv_save;
    private EditText et_inv_num;
    public TextView tv_error;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null root is used because the AlertDialog hosts the view itself through setView.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_edit_inv_num, null);
        progressBar3 = view.findViewById(R.id.progressBar3);
        tv_save = view.findViewById(R.id.tv_save);
        et_inv_num = view.findViewById(R.id.et_inv_num);
        tv_error = view.findViewById(R.id.tv_error);
        // requireArguments throws IllegalStateException if the dialog was created without
        // arguments; a missing "inv_num" key gives an empty field.
        et_inv_num.setText(requireArguments().getString("inv_num", ""));
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = et_inv_num.getText().toString().trim();
                // A blank entry such as "  " trims to empty and only shows the error; nothing is
                // passed on.
                if (number.isEmpty()) {
                    showError(getString(R.string.invoice_number_required));
                    return;
                }
                // Any earlier error is hidden before handing off. The host activity must implement
                // EditInvNumDialogCallback, or the cast throws ClassCastException.
                tv_error.setVisibility(View.GONE);
                ((EditInvNumDialogCallback) requireActivity()).returnInvoiceNum(number, EditInvNumDialog.this);
            }
        });
        // The save view is not a dialog button, so tapping it leaves the dialog open; cancel has a
        // null listener and just dismisses.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.change_invoice_number)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Shows the server's message under the number.
     */
    public void showError(String message) {
        tv_error.setText(message);
        tv_error.setVisibility(View.VISIBLE);
    }
}
