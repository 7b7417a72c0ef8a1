/*
 * Lists booking addresses as one-line text rows, each prefixed with its map marker label when it
 * has one.
 */
package au.jallemex.app.adapter.bookingdetails;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.db.table.BookingAddress;

import java.util.List;

/**
 * The booking's addresses, each with its map marker's label.
 */
public class BookingAddressAdapter extends RecyclerView.Adapter<BookingAddressAdapter.AddressViewHolder> {
    private final Activity activity;
    private final List<BookingAddress> addresses;

    public BookingAddressAdapter(Activity activity, List<BookingAddress> addresses) {
        this.activity = activity;
        this.addresses = addresses;
    }

    @NonNull
    @Override
    public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The platform one-line layout, whose text view is android.R.id.text1, which the holder
        // looks up.
        return new AddressViewHolder(activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {
        BookingAddress address = addresses.get(position);
        // Label "A" with address "1 High St" shows "A. 1 High St"; a null label shows only the
        // address, while an empty label still gives the ". " prefix.
        String label = address.getMarker_label() == null ? "" : address.getMarker_label() + ". ";
        holder.tvAddress.setText(label + address.getBooking_address());
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    static class AddressViewHolder extends RecyclerView.ViewHolder {
        TextView tvAddress;

        AddressViewHolder(View itemView) {
            super(itemView);
            tvAddress = itemView.findViewById(android.R.id.text1);
        }
    }
}
