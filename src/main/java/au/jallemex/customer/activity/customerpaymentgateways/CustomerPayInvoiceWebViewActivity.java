package au.jallemex.customer.activity.customerpaymentgateways;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.customer.activity.CustomerBaseActivity;

import com.rsvp.app.R;

/**
 * The company's own card payment page for a booking's invoice (extra "booking_id"), in a web
 * view. Leaving it returns RESULT_OK, so the caller reloads the booking and its balance.
 */
public class CustomerPayInvoiceWebViewActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_pay_invoice_web_view);
        WebView wv_payment = findViewById(R.id.wv_payment);
        wv_payment.getSettings().setJavaScriptEnabled(true);
        wv_payment.setWebViewClient(new WebViewClient());
        wv_payment.loadUrl(paymentUrl() + getIntent().getIntExtra("booking_id", 0));
    }

    /**
     * The page that takes the payment; the booking id is put after it.
     */
    protected String paymentUrl() {
        return RequestWrapper.FULL_PATH_PAYMENT_CREDITCARD;
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }
}
