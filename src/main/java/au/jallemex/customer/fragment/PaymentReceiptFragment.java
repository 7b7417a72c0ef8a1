/*
 * Shows the receipt for one payment. It inflates the receipt layout, then in onViewCreated takes
 * the payment from the host PaymentDetailsActivity and fills the booking number, date, amount,
 * method and reference rows. The date and amount are formatted with the currency symbol and date
 * pattern stored in the customer settings.
 */
package au.jallemex.customer.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import au.jallemex.app.api.respone.customer.CustomerPayment;
import au.jallemex.customer.activity.PaymentDetailsActivity;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The receipt of the payment held by PaymentDetailsActivity: date, amount, method and reference.
 */
public class PaymentReceiptFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_fragment_payment_receipt, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast ties this fragment to PaymentDetailsActivity; any other host throws
        // ClassCastException. When the activity has no payment, every row keeps its layout
        // default.
        CustomerPayment payment = ((PaymentDetailsActivity) requireActivity()).payment;
        if (payment == null)
            return;
        // Mode 0 is Context.MODE_PRIVATE, the same "CUSTOMER_SETTING" store the other customer
        // screens read.
        SharedPreferences pref = requireContext().getSharedPreferences("CUSTOMER_SETTING", 0);
        String currencySymbol = pref.getString("currency_symbol", "");
        // The pattern comes from the stored setting, falling back to dd/MM/yyyy. Locale.US keeps
        // month names and digits the same whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(pref.getString("date_format", "dd/MM/yyyy"), Locale.US);

        ((TextView) view.findViewById(R.id.tv_receipt_booking_num)).setText(payment.getBooking_num());
        // Format would throw on a null date, so the date row is only set when the payment carries
        // a received date.
        if (payment.getReceived_date() != null)
            ((TextView) view.findViewById(R.id.tv_receipt_date)).setText(sdf.format(payment.getReceived_date()));
        // The stored symbol is passed through fromHtml, and the amount goes through the shared
        // precision formatter, so this receipt and the payments list show amounts the same way.
        String amount = CustomerUtils.fromHtml(currencySymbol) + CustomerUtils.precision.format(payment.getPaid_amount());
        ((TextView) view.findViewById(R.id.tv_receipt_amount)).setText(amount);
        ((TextView) view.findViewById(R.id.tv_receipt_method)).setText(payment.getPayment_type());
        ((TextView) view.findViewById(R.id.tv_receipt_reference)).setText(payment.getReference());
    }
}
