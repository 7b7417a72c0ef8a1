/*
 * Shows a simple text list with one row for each stored booking of the intent's customer id that
 * has an invoice. Each row gives the invoice number, booking number and balance in the app
 * currency.
 */
package au.jallemex.app.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.Booking;

/**
 * A customer's invoices (extras "customer_id", "customer_name", "invoiceType" "byCustomerId"),
 * from the stored bookings: number, booking and balance due.
 */
public class InvoicesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle(getIntent().getStringExtra("customer_name"));
        // A missing "customer_id" reads as 0 and matches only bookings whose customer id is 0.
        int customerId = getIntent().getIntExtra("customer_id", 0);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // Every stored booking is loaded and filtered in memory. The balance is quote minus paid,
        // so quote 250 and paid 100 shows 150, formatted by Utils.precision.
        for (Booking booking : Booking.getAll()) {
            if (booking.getCustomer() != null && booking.getCustomer().getId() == customerId && booking.getInvoices() != null)
                adapter.add(booking.getInvoices().getInvoice_number() + " - " + booking.getBooking_num() + " - "
                        + Utils.setCurrency() + Utils.precision.format(booking.getQoute() - booking.getPaid_amount()));
        }
        ((ListView) findViewById(R.id.lv_items)).setAdapter(adapter);
    }
}
