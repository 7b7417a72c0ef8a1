package au.jallemex.customer.activity.customerpaymentgateways;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.customer.activity.CustomerBaseActivity;

import com.rsvp.app.R;

/**
 * The company's own card payment page for a booking's invoice (extra "booking_id"), in a web
 * view. When the page sends the browser on to its result address, the screen closes with
 * RESULT_OK and "transaction_response" success or failed, so the caller reloads the booking and
 * its balance. Back without paying hands back nothing.
 */
public class CustomerPayInvoiceWebViewActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_pay_invoice_web_view);
        WebView wv_payment = findViewById(R.id.wv_payment);
        wv_payment.getSettings().setJavaScriptEnabled(true);
        wv_payment.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Uri result = Uri.parse(url);
                if (result.getPath() != null && result.getPath().endsWith("/result")) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra("transaction_response", result.getQueryParameter("outcome")));
                    finish();
                }
            }
        });
        wv_payment.loadUrl(paymentUrl() + getIntent().getIntExtra("booking_id", 0));
    }

    /**
     * The page that takes the payment; the booking id is put after it.
     */
    protected String paymentUrl() {
        return RequestWrapper.FULL_PATH_PAYMENT_CREDITCARD;
    }
}
