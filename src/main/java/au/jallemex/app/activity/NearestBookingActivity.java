/*
 * Collects the dashboard bookings of today and the next six days and drops the booking whose id
 * came in the intent. It orders the rest by straight-line distance from that booking and hands
 * them to BookingDetailsNearbyAdapter for the pager.
 */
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The contractor's other bookings of the coming week (today on), nearest to this one (extra
 * "bookingID") first, one card a page.
 */
public class NearestBookingActivity extends BaseActivity {
    // How many days, from today, the bookings are taken from.
    private static final int DAYS = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearest_booking);
        // A missing id reads as 0. If no booking is found, every booking of the week is kept and
        // the list stays in day order, unsorted.
        final Booking booking = Booking.getByID(getIntent().getIntExtra("bookingID", 0));
        List<BookingDashboard> nearby = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        // The loop runs for i = 0 to 6, advancing one day after each pass, so starting on Monday
        // it covers Monday through Sunday.
        for (int i = 0; i < DAYS; i++) {
            for (BookingDashboard bookingDashboard : Booking.getBookingsOfDay(day.getTime())) {
                if (booking == null || bookingDashboard.getBooking().getId() != booking.getId())
                    nearby.add(bookingDashboard);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (booking != null) {
            // Collections.sort is stable, so bookings at equal distance, including those at 0
            // because an address is missing, keep their day order.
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
        // A booking with a null or empty address list on either side yields 0, which sorts it
        // ahead of every located booking.
        if (from.getAddresses() == null || from.getAddresses().isEmpty() || to.getAddresses() == null || to.getAddresses().isEmpty())
            return 0;
        BookingAddress a = from.getAddresses().get(0);
        BookingAddress b = to.getAddresses().get(0);
        float[] result = new float[1];
        // distanceBetween writes the distance in metres to result[0]; a one-element array is
        // enough when the bearings are not needed.
        Location.distanceBetween(a.getLat(), a.getLon(), b.getLat(), b.getLon(), result);
        return result[0];
    }
}
