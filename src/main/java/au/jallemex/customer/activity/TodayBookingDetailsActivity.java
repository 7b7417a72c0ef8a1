package au.jallemex.customer.activity;

import com.rsvp.app.R;

/**
 * A booking of the customer that takes place today (extras "booking_id", "booking_num", "booking_status").
 */
public class TodayBookingDetailsActivity extends CustomerBookingDetailsBaseActivity {

    @Override
    int layout() {
        return R.layout.customer_activity_today_booking_details;
    }
}
