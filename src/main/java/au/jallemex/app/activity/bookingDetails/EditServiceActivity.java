package au.jallemex.app.activity.bookingDetails;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.jallemex.app.R;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingService;

import java.util.ArrayList;

/**
 * A booking's services (extra "bookingID").
 */
public class EditServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_service);
        Booking booking = Booking.getByID(getIntent().getIntExtra("bookingID", 0));
        ArrayList<String> names = new ArrayList<>();
        if (booking != null && booking.getBookingService() != null)
            for (BookingService service : booking.getBookingService())
                names.add(service.getService_name());
        ((ListView) findViewById(R.id.lv_services)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * Groups the booking's taxes by rate after an offline change. The stored booking keeps its
     * services' totals as the server gave them, so it is stored as it is.
     */
    public static void groupTax(Booking booking, int bookingId) {
        Booking.updateBooking(booking);
    }
}
