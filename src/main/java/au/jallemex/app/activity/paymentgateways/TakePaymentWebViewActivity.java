package au.jallemex.app.activity.paymentgateways;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.jallemex.app.R;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.activity.bookingDetails.AddServiceActivity;
import au.jallemex.app.api.RequestWrapper;

/**
 * A card payment on the company's payment page for the booking (extra "bookingID"), shown in a
 * web view. When the page sends the browser on to its result address with a payment taken, the
 * booking is read again and the caller gets RESULT_OK with "amount" and "paymentType"; a refused
 * payment stays on the page, which shows why. Back without paying hands back nothing.
 */
public class TakePaymentWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_payment_web_view);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                final Uri result = Uri.parse(url);
                if (result.getPath() != null && result.getPath().endsWith("/result") && "success".equals(result.getQueryParameter("outcome"))) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AddServiceActivity.storeBooking(getIntent().getIntExtra("bookingID", 0));
                            setResult(RESULT_OK, new Intent().putExtra("amount", result.getQueryParameter("amount"))
                                    .putExtra("paymentType", result.getQueryParameter("payment_type")));
                            finish();
                        }
                    }).start();
                }
            }
        });
        webView.loadUrl(getPaymentUrl() + "?booking_id=" + getIntent().getIntExtra("bookingID", 0));
    }

    /**
     * The payment page this screen opens.
     */
    protected String getPaymentUrl() {
        return RequestWrapper.FULL_PATH_PAYMENT_CREDITCARD;
    }
}
