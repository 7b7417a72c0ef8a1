package au.jallemex.app.activity;

import android.location.Location;
import android.os.Bundle;

import au.jallemex.app.R;
import au.jallemex.app.adapter.bookingdetails.BookingDetailsNearbyAdapter;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.db.table.BookingDashboard;
import au.jallemex.app.entities.WrappViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The contractor's other bookings of today, nearest to this one (extra "bookingID") first, one
 * card a page.
 */
public class NearestBookingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearest_booking);
        final Booking booking = Booking.getByID(getIntent().getIntExtra("bookingID", 0));
        List<BookingDashboard> nearby = new ArrayList<>();
        for (BookingDashboard bookingDashboard : Booking.getBookingsOfDay(new Date())) {
            if (booking == null || bookingDashboard.getBooking().getId() != booking.getId())
                nearby.add(bookingDashboard);
        }
        if (booking != null) {
            Collections.sort(nearby, new Comparator<BookingDashboard>() {
                @Override
                public int compare(BookingDashboard a, BookingDashboard b) {
                    return Float.compare(distance(booking, a.getBooking()), distance(booking, b.getBooking()));
                }
            });
        }
        WrappViewPager.WrapContentViewPager viewPager = findViewById(R.id.vp_nearest_bookings);
        viewPager.setAdapter(new BookingDetailsNearbyAdapter(this, nearby));
    }

    /**
     * Metres between the two bookings' first addresses (0 when one has none).
     */
    private static float distance(Booking from, Booking to) {
        if (from.getAddresses() == null || from.getAddresses().isEmpty() || to.getAddresses() == null || to.getAddresses().isEmpty())
            return 0;
        BookingAddress a = from.getAddresses().get(0);
        BookingAddress b = to.getAddresses().get(0);
        float[] result = new float[1];
        Location.distanceBetween(a.getLat(), a.getLon(), b.getLat(), b.getLon(), result);
        return result[0];
    }
}
