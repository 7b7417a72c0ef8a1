package au.jallemex.customer.activity;

import android.os.Bundle;

import com.rsvp.app.R;

/**
 * The customer's sign-in screen: go on as a guest, sign in by account, or by booking number.
 */
public class CustomerLoginNewActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_login_new);
    }
}
