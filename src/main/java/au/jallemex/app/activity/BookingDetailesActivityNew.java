package au.jallemex.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import au.jallemex.app.R;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.dialog.bookingdetailsdialogs.ChangeStatusBookingDetailsDialog;

/**
 * One booking's details (extra "bookingID").
 */
public class BookingDetailesActivityNew extends BaseActivity {
    public Booking booking;
    // The booking's tabs; messages about the booking are shown over it.
    public ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detailes);
        viewPager = findViewById(R.id.viewPager);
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

    /**
     * Offers the statuses the booking may go to, with their extras (ChangeStatusBookingDetailsDialog).
     */
    public void openChangeStatusBookingDetailsDialog() {
        ChangeStatusBookingDetailsDialog.getInstance(booking.getId(), true, null).show(getSupportFragmentManager(), "change_status");
    }
}
