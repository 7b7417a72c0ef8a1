package au.jallemex.customer.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rsvp.app.R;

/**
 * The company's operational areas page (extra "url") in a web view, as SignUpActivity shows its
 * page.
 */
public class ViewAreasAndRequestActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        WebView webView = findViewById(R.id.wv_sign_up);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
