/*
 * Binds each ServiceCategoryObject to a row with its name, its price in the customer's currency,
 * and a chosen mark taken from CustomerUtils.newBookingServicesList. Tapping a row opens
 * ServiceDetailsActivity with the service and this adapter's category id. That screen adds to the
 * shared list, and the mark reflects the change once a row is bound again.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.api.respone.ServiceCategoryObject;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.customer.activity.ServiceDetailsActivity;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

import java.util.List;

/**
 * The services of one category with their prices; a service already chosen for the booking is
 * marked. A tap opens the service's details, where it is added to the booking.
 * newServiceViewDisplayType picks the card layout over the list row.
 */
public class AllServicesAdapter extends RecyclerView.Adapter<AllServicesAdapter.ViewHolder> {
    private final List<ServiceCategoryObject> serviceList;
    private final Activity activity;
    private final int category_id;
    /**
     * Fixed per adapter, so every row uses the same layout and viewType is ignored.
     */
    private final boolean newServiceViewDisplayType;

    public AllServicesAdapter(List<ServiceCategoryObject> serviceList, Activity activity, int category_id, boolean newServiceViewDisplayType) {
        this.serviceList = serviceList;
        this.activity = activity;
        this.category_id = category_id;
        this.newServiceViewDisplayType = newServiceViewDisplayType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = newServiceViewDisplayType ? R.layout.customer_item_service_card : R.layout.customer_item_service;
        // Both layouts must contain tv_service_name, tv_service_price and tv_chosen, since the
        // holder looks up all three.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ServiceCategoryObject service = serviceList.get(position);
        holder.tv_service_name.setText(service.getContractor_service_name());
        // The currency symbol is joined to the price formatted by CustomerUtils.precision, and the
        // whole string goes through fromHtml.
        holder.tv_service_price.setText(CustomerUtils.fromHtml(CustomerSharedPreferenceConstant.getSharedPreferenceCustomerCurrencySymbol(activity)
                + CustomerUtils.precision.format(service.getPrice())));
        // Matches by service id over the whole shared list, as ServiceDetailsActivity does for
        // duplicates; a recycled view is reset to hidden when its service is not chosen.
        boolean chosen = false;
        for (NewBookingServices newBookingServices : CustomerUtils.newBookingServicesList)
            chosen |= newBookingServices.getServiceID() == service.getService_id();
        holder.tv_chosen.setVisibility(chosen ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without a result, so this adapter is not told of an addition; the mark
                // updates only when the row is rebound.
                Intent intent = new Intent(activity, ServiceDetailsActivity.class);
                intent.putExtra("service", service);
                intent.putExtra("category_id", category_id);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is used as given; changes to it need a notify call to be shown.
        return serviceList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_service_name, tv_service_price, tv_chosen;

        ViewHolder(View itemView) {
            super(itemView);
            tv_service_name = itemView.findViewById(R.id.tv_service_name);
            tv_service_price = itemView.findViewById(R.id.tv_service_price);
            tv_chosen = itemView.findViewById(R.id.tv_chosen);
        }
    }
}
