/*
 * Lists the payments of an invoice read from the local store, one text row each. A row holds the
 * currency prefix and the amount formatted with Utils.precision. A payment that is not yet
 * approved also gets a waiting-for-approval note in brackets.
 */
package au.jallemex.app.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.db.table.Payments;

/**
 * The payments of an invoice (extra "invoiceID"), each with whether the office approved it.
 */
public class AllPaymentsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle(R.string.payments);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        Invoice invoice = Invoice.getInvoiceByID(getIntent().getIntExtra("invoiceID", 0));
        // A missing invoice or payment list leaves the list empty instead of failing.
        if (invoice != null && invoice.getPayments() != null) {
            for (Payments payment : invoice.getPayments())
                adapter.add(Utils.setCurrency() + Utils.precision.format(payment.getAmount())
                        + (payment.getIs_approved() ? "" : " (" + getString(R.string.waiting_for_approval) + ")"));
        }
        ((ListView) findViewById(R.id.lv_items)).setAdapter(adapter);
    }
}
