/*
 * Each row shows the address's name and a one-line address built from its parts. A tap writes the
 * address into the shared CustomerUtils.newBooking: the address parts, then unit number, business
 * address id and the selected flag. It then finishes the activity, so the choice is carried by
 * that shared object, not by a result intent.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.db.table.BusinessAddress;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

import java.util.List;

/**
 * The company's business addresses. The one tapped becomes the pending booking's address, and
 * the screen closes.
 */
public class CustomerSelectBusinessAddressAdapter extends RecyclerView.Adapter<CustomerSelectBusinessAddressAdapter.ViewHolder> {
    private final Activity activity;
    private final List<BusinessAddress> addresses;

    public CustomerSelectBusinessAddressAdapter(Activity activity, List<BusinessAddress> addresses) {
        this.activity = activity;
        this.addresses = addresses;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_item_business_address, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BusinessAddress address = addresses.get(position);
        holder.tv_name.setText(address.getName());
        // E.g. number "12", street "Main St", suburb "Carlton", state "VIC", postcode "3053" shows
        // as "12 Main St, Carlton VIC 3053".
        holder.tv_address.setText(street(address) + ", " + address.getSuburb() + " " + address.getState() + " " + address.getPostcode());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // street(address) is passed first as the combined line, with the street name and
                // number also passed separately.
                CustomerUtils.setNewBookingAddress(street(address), address.getState(), address.getPostcode(), address.getStreet_address(),
                        address.getStreet_number(), address.getSuburb(), "", "", address.getCity_id(), address.getCity_name(), address.getLat(), address.getLon());
                CustomerUtils.newBooking.setBookingUnitNumber(address.getUnit_lot_number());
                CustomerUtils.newBooking.setBusiness_address_id(address.getId());
                // Set last, after the other address fields are filled in newBooking.
                CustomerUtils.newBooking.setAddressSelected(true);
                // Closes the screen right away; nothing is returned through setResult.
                activity.finish();
            }
        });
    }

    private static String street(BusinessAddress address) {
        // Number and street name joined by one space.
        return address.getStreet_number() + " " + address.getStreet_address();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_address;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_address = itemView.findViewById(R.id.tv_address);
        }
    }
}
