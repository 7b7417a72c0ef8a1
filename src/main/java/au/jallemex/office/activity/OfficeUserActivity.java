package au.jallemex.office.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.User;

import com.rsvp.app.R;

/**
 * The office user's screen: the office web pages at the extra "url" (else the last page visited,
 * else the site). A page places a call through the "Android" JavaScript interface, which opens
 * the call screen. The Twilio token is fetched on opening so that calls can also come in.
 */
public class OfficeUserActivity extends AppCompatActivity {
    WebView wvOffice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_user);
        MainApplication.sLastActivity = this;
        final SharedPreferences sharedPreferences = getSharedPreferences("office_user_preference", Context.MODE_PRIVATE);
        String url = getIntent().getStringExtra("url");
        if (url == null || url.trim().equals("")) {
            url = sharedPreferences.getString("last_url_visited", RequestWrapper.PROTOCOL_PATH + RequestWrapper.SITE);
        }
        if (!isOfficeUrl(url)) {
            url = RequestWrapper.PROTOCOL_PATH + RequestWrapper.SITE;
        }
        wvOffice = findViewById(R.id.wv_office);
        wvOffice.getSettings().setJavaScriptEnabled(true);
        wvOffice.addJavascriptInterface(this, "Android");
        wvOffice.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only office pages are shown here, as they can reach the "Android" interface;
                // any other link is handed to the system.
                if (isOfficeUrl(url)) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A call that ends while the app is away comes back to this page.
                if (isOfficeUrl(url)) {
                    sharedPreferences.edit().putString("last_url_visited", url).apply();
                }
            }
        });
        wvOffice.loadUrl(url);
        MainApplication.retrieveTwilioAccessTokenAndRegisterForReceivingCalls();
    }

    private static boolean isOfficeUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = Uri.parse(RequestWrapper.PROTOCOL_PATH + RequestWrapper.SITE).getHost();
        return ("https".equals(uri.getScheme()) || "http".equals(uri.getScheme()))
                && host != null && host.equalsIgnoreCase(uri.getHost());
    }

    /**
     * Called by the office page, off the main thread: a "user" callee is called in the app by
     * calleeID, anyone else at phoneNumber. The call is made with a fresh token.
     */
    @JavascriptInterface
    public void makeCall(String phoneNumber, String calleeID, String calleeUserRole, String calleeName,
                         String calleeAvatar, String itemID, String itemType) {
        User user = MainApplication.getLoginUser();
        Intent intent = new Intent(this, TwilioCallsFromAdminActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("companyID", "" + user.getCompany_id());
        intent.putExtra("callerUserRole", "user");
        intent.putExtra("callerID", "" + user.getUser_id());
        intent.putExtra("calleeUserRole", calleeUserRole);
        intent.putExtra("calleeID", calleeID);
        intent.putExtra("callee_name", calleeName);
        intent.putExtra("callee_avatar", calleeAvatar);
        intent.putExtra("item_id", itemID);
        intent.putExtra("item_type", itemType);
        intent.putExtra("capabilityToken", MainApplication.retrieveTwilioAccessToken());
        startActivity(intent);
    }
}
