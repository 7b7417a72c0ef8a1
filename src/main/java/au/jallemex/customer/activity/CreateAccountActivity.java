package au.jallemex.customer.activity;

import android.os.Bundle;

import com.rsvp.app.R;

/**
 * Creating a customer account; it joins with the customer's account screens.
 */
public class CreateAccountActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_placeholder);
    }
}
