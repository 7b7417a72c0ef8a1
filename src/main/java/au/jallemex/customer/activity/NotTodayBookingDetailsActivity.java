package au.jallemex.customer.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.rsvp.app.R;

/**
 * A booking of the customer on another day (extras "booking_id", "booking_num", "booking_status"): its number and status.
 */
public class NotTodayBookingDetailsActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_not_today_booking_details);
        ((TextView) findViewById(R.id.tv_booking_num)).setText(getIntent().getStringExtra("booking_num"));
        ((TextView) findViewById(R.id.tv_booking_status)).setText(getIntent().getStringExtra("booking_status"));
    }
}
