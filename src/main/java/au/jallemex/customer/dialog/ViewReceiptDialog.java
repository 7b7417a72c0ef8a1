/*
 * Fills a custom layout without a title bar from the booking's invoice: the number prefixed with
 * "#", the creation date in the given pattern, one line per payment, and a total. The total is the
 * plain sum of every payment amount, so payments still awaiting approval count toward the amount
 * shown as paid.
 */
package au.jallemex.customer.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Payments;

import com.rsvp.app.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static au.jallemex.customer.utils.CustomerUtils.fromHtml;
import static au.jallemex.customer.utils.CustomerUtils.precision;

/**
 * The receipt of a paid booking: its invoice number, the payments made and the total paid.
 */
public class ViewReceiptDialog extends DialogFragment {

    private Booking booking;
    private String currency_symbol;
    /**
     * A SimpleDateFormat pattern. It is applied with an English locale, so month and day names do
     * not follow the device language.
     */
    private String date_format;

    public static ViewReceiptDialog getInstance(Booking booking, String currency_symbol, String date_format) {
        ViewReceiptDialog dialog = new ViewReceiptDialog();
        dialog.booking = booking;
        dialog.currency_symbol = currency_symbol;
        dialog.date_format = date_format;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After the system recreates this fragment, getInstance has not run, so there is no
        // booking to show and the dialog closes itself.
        if (booking == null) {
            dismissAllowingStateLoss();
            // onCreateDialog must still return a dialog while dismissing, so the default one is
            // returned.
            return super.onCreateDialog(savedInstanceState);
        }
        View view = View.inflate(getActivity(), R.layout.customer_dialog_view_receipt, null);
        TextView tv_invoice_num = view.findViewById(R.id.tv_invoice_num);
        TextView tv_date = view.findViewById(R.id.tv_date);
        TextView tv_payments = view.findViewById(R.id.tv_payments);
        TextView tv_paid_amount = view.findViewById(R.id.tv_paid_amount);

        // Precondition: the booking must carry invoices; only the date and the payment list are
        // checked for null.
        tv_invoice_num.setText("#" + booking.getInvoices().getInvoice_number());
        // The date field stays blank when the invoice has no creation date.
        if (booking.getInvoices().getCreated() != null)
            tv_date.setText(new SimpleDateFormat(date_format, Locale.ENGLISH).format(booking.getInvoices().getCreated()));
        // One line per payment, the ones still awaiting approval marked so.
        StringBuilder payments = new StringBuilder();
        double paid = 0;
        if (booking.getInvoices().getPayments() != null) {
            for (Payments payment : booking.getInvoices().getPayments()) {
                // A newline goes only between entries, so the text has no trailing break.
                if (payments.length() > 0)
                    payments.append("\n");
                // Example: amounts 50 and 25.5, the second one unapproved, give two lines, the
                // second marked awaiting approval; the total is built from 75.5.
                payments.append(fromHtml(currency_symbol)).append(precision.format(payment.getAmount()));
                if (!payment.getIs_approved())
                    payments.append(" (").append(getString(R.string.receipt_awaiting_approval)).append(")");
                // Added whether or not the payment is approved.
                paid += payment.getAmount();
            }
        }
        // With no payments the list is empty and the total shows 0 in the same format.
        tv_payments.setText(payments);
        tv_paid_amount.setText(fromHtml(currency_symbol) + precision.format(paid));
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Dialog dialog = new Dialog(getActivity());
        // The title bar has to be removed before setContentView, which is why this call comes
        // first.
        if (dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }
}
