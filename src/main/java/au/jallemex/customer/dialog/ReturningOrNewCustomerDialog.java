/*
 * Asks one question with two buttons. The positive button opens the login screen. The negative
 * button sets the static AllServicesActivity.isShownReturningOrNewCustomerDialog flag and opens
 * MakeBookingActivity, passing isAddEdit as an extra. The cancelable argument of newInstance
 * decides whether Back or a touch outside can close the dialog.
 */
package au.jallemex.customer.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import au.jallemex.customer.activity.AllServicesActivity;
import au.jallemex.customer.activity.LoginActivity;
import au.jallemex.customer.activity.MakeBookingActivity;

import com.rsvp.app.R;

/**
 * Asked before a guest's booking: a returning customer signs in first, a new one goes on to the
 * booking wizard.
 */
public class ReturningOrNewCustomerDialog extends DialogFragment {
    /**
     * Set only by newInstance and not stored in arguments, so it falls back to 0 after the system
     * recreates the dialog.
     */
    private int isAddEdit;

    public static ReturningOrNewCustomerDialog newInstance(int isAddEdit, boolean cancelable) {
        ReturningOrNewCustomerDialog dialog = new ReturningOrNewCustomerDialog();
        dialog.isAddEdit = isAddEdit;
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.returning_or_new_customer)
                .setPositiveButton(R.string.returning_customer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(requireActivity(), LoginActivity.class));
                    }
                })
                .setNegativeButton(R.string.new_customer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is static and shared across the app. Only this branch sets it;
                        // the login branch leaves it as it was.
                        AllServicesActivity.isShownReturningOrNewCustomerDialog = true;
                        Intent intent = new Intent(requireActivity(), MakeBookingActivity.class);
                        // The extra's key must match the name MakeBookingActivity reads the value
                        // under.
                        intent.putExtra("isAddEdit", isAddEdit);
                        startActivity(intent);
                    }
                })
                .create();
    }
}
