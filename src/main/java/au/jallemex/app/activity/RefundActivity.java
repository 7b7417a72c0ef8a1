/*
 * Lists the refunds of the stored invoice named by extra "invoiceId" as plain text rows, one row
 * for each refund that isn't deleted, and marks those not yet approved.
 */
package au.jallemex.app.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.db.table.Refunds;

/**
 * The refunds of an invoice (extras "invoiceId", "refundType"), each with whether the office
 * approved it.
 */
public class RefundActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle(R.string.refunds);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        Invoice invoice = Invoice.getInvoiceByID(getIntent().getIntExtra("invoiceId", 0));
        // With no invoice or no refund list, the list stays empty rather than failing.
        if (invoice != null && invoice.getRefunds() != null) {
            for (Refunds refund : invoice.getRefunds()) {
                // Deleted refunds are skipped. An unapproved refund shows its amount followed by
                // the waiting-for-approval text in brackets.
                if (!refund.getIs_deleted())
                    adapter.add(Utils.setCurrency() + Utils.precision.format(refund.getAmount())
                            + (refund.getIs_approved() ? "" : " (" + getString(R.string.waiting_for_approval) + ")"));
            }
        }
        ((ListView) findViewById(R.id.lv_items)).setAdapter(adapter);
    }
}
