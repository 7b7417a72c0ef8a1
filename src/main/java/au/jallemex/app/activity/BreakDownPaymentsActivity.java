/*
 * Lists each stored payment of one booking as its amount with its invoice status, and adds up the
 * amounts as it goes. It then shows the contractor's share and the share minus the total paid.
 */
package au.jallemex.app.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.BookingContractorPayment;

/**
 * The payments of the contractor's share of a booking (extras "booking_id", "share_amount"):
 * each amount paid, then what is left.
 */
public class BreakDownPaymentsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_break_down_payments);
        // Missing extras default to 0, so a booking id of 0 looks up payments for id 0 and the
        // share shows as zero.
        int bookingId = getIntent().getIntExtra("booking_id", 0);
        double share = getIntent().getDoubleExtra("share_amount", 0);
        double paid = 0;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (BookingContractorPayment payment : BookingContractorPayment.getBookingContractorPayment(bookingId)) {
            // Running total for the remainder, e.g. share 500 with payments 200 and 150 leaves
            // 150; with no payments the remainder equals the share, and overpayment shows a
            // negative remainder.
            paid += payment.getAmount_paid();
            adapter.add(Utils.setCurrency() + Utils.precision.format(payment.getAmount_paid()) + " (" + payment.getContractor_invoice_status() + ")");
        }
        ((ListView) findViewById(R.id.lv_payments)).setAdapter(adapter);
        ((TextView) findViewById(R.id.tv_share_amount)).setText(Utils.setCurrency() + Utils.precision.format(share));
        ((TextView) findViewById(R.id.tv_remaining)).setText(Utils.setCurrency() + Utils.precision.format(share - paid));
    }
}
