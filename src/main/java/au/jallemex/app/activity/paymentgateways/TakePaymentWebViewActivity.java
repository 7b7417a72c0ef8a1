package au.jallemex.app.activity.paymentgateways;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.jallemex.app.R;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.RequestWrapper;

/**
 * A card payment on the company's payment page for the booking (extra "bookingID"), shown in a
 * web view.
 */
public class TakePaymentWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_payment_web_view);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getPaymentUrl() + "?booking_id=" + getIntent().getIntExtra("bookingID", 0));
    }

    /**
     * The payment page this screen opens.
     */
    protected String getPaymentUrl() {
        return RequestWrapper.FULL_PATH_PAYMENT_CREDITCARD;
    }
}
