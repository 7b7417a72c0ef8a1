/*
 * Base class for the three booking tabs; each subclass supplies the status string it requests and
 * its tab position. onViewCreated calls refresh, which fetches that status on a worker thread.
 * Back on the UI thread, refresh replaces bookings, hands the list to the parent MyBookingFragment
 * under the tab's position, and calls filter with no chips. filter rebuilds shown and a new
 * adapter from it, and the click handler indexes shown, so shown must always match the rows on
 * screen.
 */
package au.jallemex.customer.fragment.mybooking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.customer.activity.NotTodayBookingDetailsActivity;
import au.jallemex.customer.activity.TodayBookingDetailsActivity;
import au.jallemex.customer.fragment.menu.MyBookingFragment;
import au.jallemex.customer.response.CustomerGetAllBookingResponse;

import com.rsvp.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the customer's bookings (UpcomingFragment, InProgressFragment, PastFragment): the
 * bookings of its kind from the server, one row each, narrowed by the search chips. The bookings
 * are handed to MyBookingFragment for its search suggestions; a row opens the booking.
 */
public abstract class BookingsTabFragment extends Fragment {
    /**
     * A public flag for the parent's search mode; nothing in this class reads it.
     */
    public boolean isSearch = false;
    ListView lv_bookings;
    TextView tv_no_bookings, tv_sort;
    /**
     * bookings holds everything from the last successful refresh. shown holds the filtered subset
     * in row order, so a row position indexes shown and not bookings.
     */
    List<Booking> bookings = new ArrayList<>();
    List<Booking> shown = new ArrayList<>();

    // The kind of bookings the server is asked for, and the tab's position.
    abstract String status();

    /**
     * Passed to MyBookingFragment.setBookingList so the parent knows which tab the list belongs
     * to. The subclasses return 0, 1 and 2.
     */
    abstract int position();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_bookings_tab, container, false);
        lv_bookings = view.findViewById(R.id.lv_bookings);
        tv_no_bookings = view.findViewById(R.id.tv_no_bookings);
        tv_sort = view.findViewById(R.id.tv_sort);
        lv_bookings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                Booking booking = shown.get(index);
                // DateUtils.isToday compares against the device's current day in its time zone. A
                // booking with no start time counts as not today and opens
                // NotTodayBookingDetailsActivity.
                boolean today = booking.getBooking_start() != null && DateUtils.isToday(booking.getBooking_start().getTime());
                Intent intent = new Intent(getActivity(), today ? TodayBookingDetailsActivity.class : NotTodayBookingDetailsActivity.class);
                intent.putExtra("booking_id", booking.getId());
                intent.putExtra("booking_num", booking.getBooking_num());
                intent.putExtra("booking_status", booking.getStatus());
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    /**
     * Loads the tab's bookings again.
     */
    public void refresh() {
        // Expects an attached activity: getActivity() is dereferenced without a check, unlike the
        // check on the worker thread below.
        SharedPreferences settings = getActivity().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String accessToken = settings.getString("access_code", "");
        // The id is sent as a string; it is "0" when no customer id is stored.
        final String customerId = String.valueOf(settings.getInt("customer_id", 0));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // status() is called on the worker thread; the subclasses only return constants.
                final CustomerGetAllBookingResponse response = RequestWrapper.getCustomerBookingsByStatus("1", accessToken, customerId, status());
                final Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On any missing part of the reply, or once the view is gone, the previous
                        // list stays as it was.
                        if (response == null || response.getResult() == null || response.getResult().getBookings() == null || getView() == null)
                            return;
                        // The reference is replaced, not copied, so the parent receives the very
                        // list this tab filters.
                        bookings = response.getResult().getBookings();
                        if (getParentFragment() instanceof MyBookingFragment)
                            ((MyBookingFragment) getParentFragment()).setBookingList(bookings, position());
                        // A fresh load starts unfiltered. Chips active in the parent's search are
                        // not applied again here.
                        filter(new ArrayList<String>());
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the bookings whose number or a service's name holds every chip (all when none).
     */
    public void filter(List<String> chips) {
        // A new list is made on every call, so the click handler never sees a half-built list.
        shown = new ArrayList<>();
        for (Booking booking : bookings) {
            boolean matches = true;
            // Every chip must match; with no chips the loop is skipped and every booking shows.
            // For example, booking "B123" with service "Window Cleaning" matches chips "b12" and
            // "clean", but fails "b12" with "paint" because the second chip finds nothing.
            for (String chip : chips)
                matches &= matches(booking, chip.toLowerCase());
            if (matches)
                shown.add(booking);
        }
        List<String> rows = new ArrayList<>();
        for (Booking booking : shown)
            rows.add(booking.getBooking_num() + " - " + booking.getStatus());
        // filter can run before the view exists, when the parent searches early. In that case only
        // shown is updated and the list is drawn later.
        if (lv_bookings != null) {
            lv_bookings.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
            tv_no_bookings.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Matching is a case-insensitive substring test: the caller lowercases the chip, and the
     * fields are lowercased here. A booking matches through its number or through the name of any
     * one of its services.
     */
    private static boolean matches(Booking booking, String chip) {
        if (booking.getBooking_num() != null && booking.getBooking_num().toLowerCase().contains(chip))
            return true;
        if (booking.getBookingService() != null)
            for (BookingService service : booking.getBookingService())
                if (service.getService_name() != null && service.getService_name().toLowerCase().contains(chip))
                    return true;
        return false;
    }

    /**
     * The sort bar shows outside a search.
     */
    public void showHideSortView(boolean show) {
        // tv_sort is null until onCreateView has run, so an early call does nothing.
        if (tv_sort != null)
            tv_sort.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
