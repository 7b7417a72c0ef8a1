/*
 * Opens the URL passed in extra "url" inside a web view. Setting a plain WebViewClient keeps the
 * links the page follows inside this view instead of handing them to a browser.
 */
package au.jallemex.app.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.jallemex.app.R;

/**
 * The company's sign-up page (extra "url") in a web view.
 */
public class SignUpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        WebView webView = findViewById(R.id.wv_sign_up);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
