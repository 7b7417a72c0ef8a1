/*
 * Displays the text of a PaymentTerms object in a dialog with a single OK button.
 */
package au.jallemex.app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.api.respone.PaymentTerms;

/**
 * Shows the company's payment terms when they are a text.
 */
public class PaymentTermsDialog extends DialogFragment {

    public static PaymentTermsDialog getInstance(PaymentTerms paymentTerms) {
        PaymentTermsDialog dialog = new PaymentTermsDialog();
        Bundle bundle = new Bundle();
        // Putting the terms in the arguments Bundle as a Serializable keeps them when the system
        // recreates the fragment.
        bundle.putSerializable("paymentTerms", paymentTerms);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PaymentTerms paymentTerms = (PaymentTerms) requireArguments().getSerializable("paymentTerms");
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.terms_and_conditions)
                .setMessage(paymentTerms != null ? paymentTerms.getPaymentTerms() : "")
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
