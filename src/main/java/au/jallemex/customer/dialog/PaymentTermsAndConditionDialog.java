/*
 * Renders the terms text from a response as HTML, with an OK button that closes the view. The text
 * is passed in the fragment arguments under "terms", so it is still there when the system
 * recreates the dialog.
 */
package au.jallemex.customer.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import au.jallemex.customer.response.CustomerTermsAndConditionsResponse;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

/**
 * The company's payment terms and conditions, shown from a pay-now screen; OK closes it.
 */
public class PaymentTermsAndConditionDialog extends DialogFragment {

    public static PaymentTermsAndConditionDialog getInstance(CustomerTermsAndConditionsResponse response) {
        PaymentTermsAndConditionDialog dialog = new PaymentTermsAndConditionDialog();
        Bundle bundle = new Bundle();
        // The response must be non-null here. The text goes into arguments rather than a field so
        // it survives recreation.
        bundle.putString("terms", response.getResult());
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_payment_terms_and_condition, container, false);
        TextView tvTerms = view.findViewById(R.id.tv_terms_text);
        // The empty-string default keeps a missing "terms" key from passing null to the formatter.
        tvTerms.setText(CustomerUtils.fromHtml(getArguments().getString("terms", "")));
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
