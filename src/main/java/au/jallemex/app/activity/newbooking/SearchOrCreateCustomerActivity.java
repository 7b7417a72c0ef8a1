package au.jallemex.app.activity.newbooking;

import android.os.Bundle;

import au.jallemex.app.R;
import au.jallemex.app.activity.BaseActivity;

/**
 * Where a contractor picks or creates the customer of a new booking, estimate or invoice (extras
 * "isBookingInvoiceEstimate", "dateSelectFromCalendar").
 */
public class SearchOrCreateCustomerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_or_create_customer);
    }
}
