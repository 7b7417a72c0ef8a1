/*
 * Lists the services of one booking. Each BookingService gets a customer_item_booking_service row
 * showing its service name. The list is held as given, so the row count and contents follow
 * whatever the list holds when RecyclerView asks for them.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingService;

import com.rsvp.app.R;

import java.util.ArrayList;

/**
 * A booking's services, one row each with its name.
 */
public class ServicesBookingDetailsAdapter extends RecyclerView.Adapter<ServicesBookingDetailsAdapter.ServiceViewHolder> {

    /**
     * Held, not copied. Changes the caller makes appear once the adapter is notified.
     */
    private final ArrayList<BookingService> services;
    private final Activity activity;

    public ServicesBookingDetailsAdapter(ArrayList<BookingService> services, Activity activity, Booking booking, boolean isEditable, int visitId) {
        this.services = services;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the activity as context. The false flag uses parent only for layout
        // params, leaving RecyclerView to attach the row.
        View view = LayoutInflater.from(activity).inflate(R.layout.customer_item_booking_service, parent, false);
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, int position) {
        // Only the name is bound; a null name shows as empty text.
        holder.tv_service_name.setText(services.get(position).getService_name());
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        TextView tv_service_name;

        ServiceViewHolder(View itemView) {
            super(itemView);
            tv_service_name = itemView.findViewById(R.id.tv_service_name);
        }
    }
}
