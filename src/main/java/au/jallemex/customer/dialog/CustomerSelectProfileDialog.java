/*
 * Shows a one-item list that names the customer. Picking it replaces the shared
 * CustomerUtils.selectedProfile with a fresh object, adds the customer's id when a customer was
 * given, and opens the categories screen. The customer is kept only in a field set by newInstance.
 */
package au.jallemex.customer.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.db.table.Customer;
import au.jallemex.customer.activity.AllCategoriesActivity;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.customer.response.CustomerSelectProfileResponse;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

/**
 * Asks which profile a new booking is made under (the customer's own); the choice is kept in
 * CustomerUtils.selectedProfile and the booking starts at the service categories.
 */
public class CustomerSelectProfileDialog extends DialogFragment {
    private MenuItemsActivity activity;
    private Customer customer;

    public static CustomerSelectProfileDialog newInstance(MenuItemsActivity activity, Customer customer, boolean isFromMakeBooking) {
        CustomerSelectProfileDialog dialog = new CustomerSelectProfileDialog();
        dialog.activity = activity;
        dialog.customer = customer;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to the personal-profile label when there is no customer or the customer has
        // no name, so the list always has exactly one row.
        String name = customer != null && customer.getName() != null ? customer.getName() : getString(R.string.personal_profile);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.book_as)
                .setItems(new CharSequence[]{name}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new object replaces any earlier selection, so a profile id from a
                        // previous booking never carries over; with no customer the profile id is
                        // left unset.
                        CustomerUtils.selectedProfile = new CustomerSelectProfileResponse.SelectProfileObject();
                        if (customer != null)
                            CustomerUtils.selectedProfile.setProfileId(String.valueOf(customer.getId()));
                        startActivity(new Intent(getActivity(), AllCategoriesActivity.class));
                    }
                })
                .create();
    }
}
