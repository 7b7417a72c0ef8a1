package au.jallemex.customer.activity;

import com.rsvp.app.R;

/**
 * A booking of the customer on another day (extras "booking_id", "booking_num", "booking_status").
 */
public class NotTodayBookingDetailsActivity extends CustomerBookingDetailsBaseActivity {

    @Override
    int layout() {
        return R.layout.customer_activity_not_today_booking_details;
    }
}
