/*
 * Builds an invitation from the customer's referral code and lets it be shared. The share button
 * is wired first, then a background thread fetches the code for the stored customer id. An
 * authorised reply with a code makes the UI thread format the text, show it and reveal the share
 * button. The text field is the state that the fetch and the share click both use.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.Constants;
import au.jallemex.customer.response.CustomerGetReferralCodeResponse;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

/**
 * Invites friends to the company (extra "customer_name") with the customer's referral code: the
 * invitation is shared through the apps of the device once the code has come.
 */
public class InviteFriendsActivity extends CustomerBaseActivity {
    /**
     * Null until a usable reply arrives; the share click sends whatever it holds.
     */
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_invite_friends);
        // May be null when the extra is missing, and goes into the format string unchanged.
        final String customerName = getIntent().getStringExtra("customer_name");
        // The customer id comes from the "CUSTOMER_SETTING" preferences, and is 0 when none is
        // stored.
        final int customerId = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getInt("customer_id", 0);
        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Sent as plain text through the system chooser, titled with the invite_friends
                // string.
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, getString(R.string.invite_friends)));
            }
        });
        // This fetch does not check the connection first.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CustomerGetReferralCodeResponse response = RequestWrapper.getReferralCodeForCustomer(customerId, CustomerUtils.accessToken);
                // A null reply, an unauthorised one or one without a code leaves the screen
                // unchanged.
                if (response != null && response.getAuthrezed() && response.getReferral_code() != null)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The format arguments are, in order, the customer's name, the company
                            // name and the code.
                            text = getString(R.string.invite_friends_code_text, customerName, Constants.COMPANY_NAME, response.getReferral_code());
                            ((TextView) findViewById(R.id.tv_invite_text)).setText(text);
                            // The share button is made visible only here, after text has a value.
                            findViewById(R.id.tv_share).setVisibility(View.VISIBLE);
                        }
                    });
            }
        }).start();
    }
}
