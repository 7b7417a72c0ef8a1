package au.jallemex.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.db.table.Booking;

/**
 * One booking's details (extra "bookingID").
 */
public class BookingDetailesActivityNew extends BaseActivity {
    public Booking booking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detailes);
        refreshBooking();
    }

    /**
     * Reads the booking again from the local store.
     */
    public void refreshBooking() {
        booking = Booking.getByID(getIntent().getIntExtra("bookingID", 0));
        if (booking != null)
            ((TextView) findViewById(R.id.tv_booking_num)).setText(booking.getBooking_num());
    }
}
