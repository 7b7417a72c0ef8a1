package au.jallemex.customer.activity;

import android.os.Bundle;

import com.rsvp.app.R;

/**
 * The home of a customer signed in by booking number (extras customer and bookingString);
 * its drawer and booking details join with the customer home screens.
 */
public class MenuItemsAsBookingActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_placeholder);
    }
}
