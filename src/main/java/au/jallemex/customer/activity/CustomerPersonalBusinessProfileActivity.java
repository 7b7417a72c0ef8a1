package au.jallemex.customer.activity;

import android.os.Bundle;

import com.rsvp.app.R;

/**
 * The customer's personal and business profiles; it joins with the customer's profile screens.
 */
public class CustomerPersonalBusinessProfileActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_placeholder);
    }
}
