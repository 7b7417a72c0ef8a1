/*
 * Fills one billing row per booking service with its name, quantity and price, reusing convertView
 * rows when the list offers them. Item ids come from each service's id.
 */
package au.jallemex.app.adapter.bookingdetails;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingService;

import java.util.List;

/**
 * The booking's services on the bill: name, quantity and price of each.
 */
public class BookingDetailsBillingServicesListBaseAdapter extends BaseAdapter {
    private final Activity activity;
    private final FragmentManager fragmentManager;
    private final List<BookingService> bookingServices;
    private final Booking booking;

    public BookingDetailsBillingServicesListBaseAdapter(Activity activity, FragmentManager fragmentManager, List<BookingService> bookingServices, Booking booking) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.bookingServices = bookingServices;
        this.booking = booking;
    }

    @Override
    public int getCount() {
        return bookingServices.size();
    }

    @Override
    public BookingService getItem(int position) {
        return bookingServices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The service's own id, not its position in the list.
        return bookingServices.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row is refilled in full below, so no value from the earlier service is left on
        // it.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.row_billing_service, parent, false);
        // A null quantity shows empty. The price is the string from Utils.setCurrency followed by
        // the price formatted with Utils.precision.
        BookingService service = getItem(position);
        ((TextView) row.findViewById(R.id.tv_service_name)).setText(service.getService_name());
        ((TextView) row.findViewById(R.id.tv_service_quantity)).setText(service.getQuantity() == null ? "" : service.getQuantity());
        ((TextView) row.findViewById(R.id.tv_service_price)).setText(Utils.setCurrency() + Utils.precision.format(service.getPrice()));
        return row;
    }
}
