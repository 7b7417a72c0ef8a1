/*
 * Shows a dialog without a title bar offering a credit-card option. A tap passes CREDIT_CARD to
 * the listener given to newInstance, then closes the dialog. The listener is kept only in a field,
 * so a copy the system recreates has none, and a tap there just closes it.
 */
package au.jallemex.customer.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import au.jallemex.customer.interfaces.OpenAddPaymentMethods;

import com.rsvp.app.R;

/**
 * Asks which kind of payment method to add and hands the choice to the listener.
 */
public class AddNewPaymentMethodsDialog extends DialogFragment {

    // The kinds of payment method offered.
    public static final int CREDIT_CARD = 1;

    /**
     * Set only by newInstance and never put into the fragment arguments, so it is null after
     * recreation; the click handler checks for that.
     */
    private OpenAddPaymentMethods listener;

    public static AddNewPaymentMethodsDialog newInstance(OpenAddPaymentMethods listener) {
        AddNewPaymentMethodsDialog dialog = new AddNewPaymentMethodsDialog();
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.customer_dialog_add_new_payment_methods, null);
        view.findViewById(R.id.tv_credit_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.openPaymentMethods(CREDIT_CARD);
                dismiss();
            }
        });
        Dialog dialog = new Dialog(getActivity());
        // FEATURE_NO_TITLE has to be requested before setContentView adds content, which is why
        // these calls come in this order.
        if (dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }
}
