/*
 * Supplies the booking details screen's two tabs, built from the booking id: position 0 is
 * JobFragment, position 1 is BillingFragment, with titles from string resources. The static
 * refreshTabs pushes an updated Booking into whichever of these fragments the manager holds.
 */
package au.jallemex.app.adapter.bookingdetails;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import au.jallemex.app.R;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.fragment.bookingdetials.BillingFragment;
import au.jallemex.app.fragment.bookingdetials.JobFragment;

/**
 * The booking details' two tabs: Job, then Billing.
 */
public class BookingDetailsPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final int bookingId;

    public BookingDetailsPagerAdapter(Context context, FragmentManager fragmentManager, int bookingId) {
        // With this behaviour only the visible tab's fragment is resumed; the other stays started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.bookingId = bookingId;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 0 gives the job tab and any other position the billing tab; each fragment
        // receives only the booking id.
        return position == 0 ? JobFragment.newInstance(bookingId) : BillingFragment.newInstance(bookingId);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.booking_details_tab_job : R.string.booking_details_tab_billing);
    }

    /**
     * The tabs show the booking again (after a change the host was told of).
     */
    public static void refreshTabs(FragmentManager fragmentManager, Booking booking) {
        // Walks the fragments the manager holds now, so a tab not yet created is skipped.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof JobFragment) {
                ((JobFragment) fragment).refreshBooking(booking);
            } else if (fragment instanceof BillingFragment) {
                ((BillingFragment) fragment).refreshBookingServices(booking);
                // The invoice number is set only when the booking has invoices; otherwise the
                // billing tab keeps the number it shows.
                if (booking.getInvoices() != null)
                    ((BillingFragment) fragment).setInvoiceNum(booking.getInvoices().getInvoice_number());
            }
        }
    }
}
