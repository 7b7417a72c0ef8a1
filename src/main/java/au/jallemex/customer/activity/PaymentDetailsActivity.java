package au.jallemex.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.joanzapata.iconify.widget.IconTextView;

import au.jallemex.app.api.respone.customer.AddCustomerBillingResponse;
import au.jallemex.app.api.respone.customer.CustomerPayment;
import au.jallemex.customer.fragment.AddCardFragment;
import au.jallemex.customer.fragment.InvoiceFragment;
import au.jallemex.customer.fragment.PaymentReceiptFragment;

import com.rsvp.app.R;

/**
 * One payment of the customer (extra "payment"): the invoice behind it (InvoiceFragment), and
 * its receipt on request. With extra fragmentType 4 it adds a card instead (AddCardFragment).
 */
public class PaymentDetailsActivity extends CustomerBaseActivity {

    public CustomerPayment payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_payment_details);
        payment = (CustomerPayment) getIntent().getSerializableExtra("payment");
        IconTextView ta_back = findViewById(R.id.ta_back);
        ta_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (savedInstanceState == null) {
            if (getIntent().getIntExtra("fragmentType", 0) == 4)
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_payment_details, new AddCardFragment())
                        .commit();
            else
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_payment_details, new InvoiceFragment())
                        .commit();
        }
    }

    /**
     * The card AddCardFragment saved goes back to the caller with result code 1 (ConfirmPayNowDialog
     * reads "billing_response").
     */
    public void onCardAdded(AddCustomerBillingResponse billingResponse) {
        Intent data = new Intent();
        data.putExtra("billing_response", billingResponse);
        setResult(1, data);
        finish();
    }

    /**
     * Shows the payment's receipt over the invoice; back returns to the invoice.
     */
    public void openPaymentReceiptFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_payment_details, new PaymentReceiptFragment())
                .addToBackStack("receipt")
                .commit();
    }
}
