/*
 * Shows the booking number and the contractor's share for the booking in extra "booking_id", then
 * lists that booking's stored contractor payments as amount plus invoice status.
 */
package au.jallemex.app.activity.bookingDetails;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingContractorPayment;

/**
 * The contractor's share of a booking (extra "booking_id") and the state of each payment of it,
 * as an invoice of the contractor to the company.
 */
public class AssignInvoiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_invoice);
        int bookingId = getIntent().getIntExtra("booking_id", 0);
        Booking booking = Booking.getByID(bookingId);
        // The header texts are filled only when the booking is stored locally.
        if (booking != null) {
            ((TextView) findViewById(R.id.tv_booking_num)).setText(booking.getBooking_num());
            ((TextView) findViewById(R.id.tv_share_amount)).setText(Utils.setCurrency() + Utils.precision.format(booking.getmContractor_share()));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // The payment list is queried by id alone, so it is built even when the booking itself
        // isn't found. Each row is the amount followed by its status in brackets.
        for (BookingContractorPayment payment : BookingContractorPayment.getBookingContractorPayment(bookingId))
            adapter.add(Utils.setCurrency() + Utils.precision.format(payment.getAmount_paid()) + " (" + payment.getContractor_invoice_status() + ")");
        ((ListView) findViewById(R.id.lv_payments)).setAdapter(adapter);
    }
}
