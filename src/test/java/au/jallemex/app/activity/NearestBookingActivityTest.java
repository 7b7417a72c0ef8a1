/*
 * This test opens NearestBookingActivity for booking 501 after the server is started, the
 * contractor is signed in and the data is synced. It idles the main looper so posted work can fill
 * the pager, then expects exactly one page. That page's tv_booking_num view must show the
 * customer's name.
 */
package au.jallemex.app.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.R;
import au.jallemex.app.entities.WrappViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Job tab's nearby bookings: the contractor's other bookings of the coming week, one card a
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class NearestBookingActivityTest {

    @Test
    public void theOtherBookingsOfTheWeekAreShownOneCardAPage() throws Exception {
        ContractorSession.startServer();
        ContractorSession.signIn();
        ContractorSession.sync();

        NearestBookingActivity nearest = Robolectric.buildActivity(NearestBookingActivity.class,
                new Intent().putExtra("bookingID", 501)).setup().get();
        // The pager is filled by work posted to the main looper, so it must run before the page
        // count is read.
        ShadowLooper.idleMainLooper();

        WrappViewPager.WrapContentViewPager pager = nearest.findViewById(R.id.vp_nearest_bookings);
        assertEquals(1, pager.getAdapter().getCount());
        // The single card is child 0 of the pager; despite its id, tv_booking_num is expected to
        // hold the customer's name.
        TextView customer = pager.getChildAt(0).findViewById(R.id.tv_booking_num);
        assertEquals("Lee Dental", customer.getText().toString());
    }
}
