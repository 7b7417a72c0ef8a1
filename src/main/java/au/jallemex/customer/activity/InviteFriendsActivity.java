package au.jallemex.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.jallemex.app.app.Constants;

import com.rsvp.app.R;

/**
 * Invites friends to the company (extra "customer_name"): the invitation is shared through the
 * apps of the device.
 */
public class InviteFriendsActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_invite_friends);
        final String text = getString(R.string.invite_friends_text, Constants.COMPANY_NAME);
        ((TextView) findViewById(R.id.tv_invite_text)).setText(text);
        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, getString(R.string.invite_friends)));
            }
        });
    }
}
