/*
 * Shows a flat list in which property names and their values alternate. The two kinds are told
 * apart by the item's class rather than by view type, so every row uses the same platform one-line
 * layout. The constructor only stores what it is given; binding reads just the item list, and the
 * row count always equals that list's size.
 */
package au.jallemex.app.adapter.bookingdetails;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.api.respone.CustomerProperities;
import au.jallemex.app.api.respone.CustomerProperitiesValues;
import au.jallemex.app.interfaces.OnSaveCustomerProperties;

import java.util.List;

/**
 * The customer's properties used by the booking: each property's name (a CustomerProperities in
 * the list) followed by the booking's values of it (CustomerProperitiesValues).
 */
public class BookingPropertiesAdapter extends RecyclerView.Adapter<BookingPropertiesAdapter.PropertyViewHolder> {
    private final Activity activity;
    private final List<Object> items;
    private final int customerId;
    private final int bookingId;
    private final boolean showAddEdit;
    private final String bookingStatus;
    private final boolean fromBookingDetails;
    private final List<String> selectedValueIds;
    private final OnSaveCustomerProperties onSaveCustomerProperties;

    public BookingPropertiesAdapter(Activity activity, List<Object> items, int customerId, int bookingId, boolean showAddEdit,
                                    String bookingStatus, boolean fromBookingDetails, List<String> selectedValueIds,
                                    OnSaveCustomerProperties onSaveCustomerProperties) {
        this.activity = activity;
        this.items = items;
        this.customerId = customerId;
        this.bookingId = bookingId;
        this.showAddEdit = showAddEdit;
        this.bookingStatus = bookingStatus;
        this.fromBookingDetails = fromBookingDetails;
        this.selectedValueIds = selectedValueIds;
        this.onSaveCustomerProperties = onSaveCustomerProperties;
    }

    @NonNull
    @Override
    public PropertyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row, name or value, is built from android.R.layout.simple_list_item_1, whose
        // TextView carries the id android.R.id.text1 that the holder looks up.
        return new PropertyViewHolder(activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PropertyViewHolder holder, int position) {
        Object item = items.get(position);
        // All rows share one view type, so a recycled holder may last have shown either kind. Each
        // branch therefore sets the alpha as well as the text; without that, a name bound into a
        // former value row would stay dimmed at 0.7.
        if (item instanceof CustomerProperities) {
            holder.text.setText(((CustomerProperities) item).getProperty_name());
            holder.text.setAlpha(1f);
        } else if (item instanceof CustomerProperitiesValues) {
            // Values are indented by two spaces and dimmed so they sit under their property name;
            // for example, a value of Weekly shows as "  Weekly".
            holder.text.setText("  " + ((CustomerProperitiesValues) item).getValue());
            holder.text.setAlpha(0.7f);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PropertyViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        PropertyViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
