/*
 * Shows a list that mixes saved addresses with other entries, for picking a service address.
 * onBindViewHolder decides each row's behaviour by the entry's type. A tapped CustomerPlaceHistory
 * row copies every field into CustomerUtils' pending booking, marks the address chosen and closes
 * the host activity. A tapped row of any other type swaps the whole list for the full stored
 * history. The list is kept as passed in, so that swap also changes the caller's list.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.customer.db.CustomerPlaceHistory;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

import java.io.Serializable;
import java.util.List;

/**
 * The recent addresses of SearchAddressActivity, followed by a "more" label that lists the whole
 * history. A recent address tapped becomes the pending booking's address, and the screen closes.
 */
public class NewServiceAddressAdapter extends RecyclerView.Adapter<NewServiceAddressAdapter.ViewHolder> {
    /**
     * Kept as given and changed in place by the expand tap; holds CustomerPlaceHistory rows beside
     * other Serializable entries.
     */
    private final List<Serializable> dataset;
    /**
     * Finished once an address has been picked.
     */
    private final Activity activity;

    public NewServiceAddressAdapter(List<Serializable> dataset, Object unused, Activity activity, int isAddEdit, String place_type, Object unusedToo) {
        this.dataset = dataset;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_item_recent_address, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Serializable item = dataset.get(position);
        // The entry's type, not its position, decides the row's behaviour, so the non-history
        // entry can sit anywhere in the list.
        if (item instanceof CustomerPlaceHistory) {
            final CustomerPlaceHistory place = (CustomerPlaceHistory) item;
            holder.tv_address.setText(place.getAddress());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All twelve fields of the saved row go into the shared booking.
                    // setAddressSelected then marks the booking's address as chosen, and finish
                    // returns to the previous screen.
                    CustomerUtils.setNewBookingAddress(place.getAddress(), place.getState(), place.getPostcode(), place.getStreet_name(),
                            place.getStreet_number(), place.getSuburb(), place.getCountry_name(), place.getCountry_code(),
                            place.getCity_id(), place.getCity_name(), place.getLat(), place.getLon());
                    CustomerUtils.newBooking.setAddressSelected(true);
                    activity.finish();
                }
            });
        } else {
            // Any non-history entry shows its String.valueOf text.
            holder.tv_address.setText(String.valueOf(item));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Replaces the short list with the full history, newest first as
                    // getAllCustomerPlaceHistory sorts it. The non-history entry is removed as
                    // well, so this row disappears after one tap.
                    dataset.clear();
                    dataset.addAll(CustomerPlaceHistory.getAllCustomerPlaceHistory());
                    // A full refresh, because every position can change.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_address;

        ViewHolder(View itemView) {
            super(itemView);
            tv_address = itemView.findViewById(R.id.tv_address);
        }
    }
}
