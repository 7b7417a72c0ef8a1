/*
 * The chip list is chosen once in the constructor: when the host is an AllServicesActivity,
 * chips() always reads that activity's current chipsFilter; otherwise it reads the list passed in.
 * Binding, counting and removal all go through chips(), so the adapter and the host see the same
 * list. Removing a chip shortens that list and redraws, and only then asks the host to refilter.
 */
package au.jallemex.customer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.customer.activity.AllServicesActivity;
import au.jallemex.customer.activity.MenuItemsActivity;

import com.rsvp.app.R;

import java.util.List;

/**
 * The search chips of AllServicesActivity. The activity replaces its chip list on each search,
 * so the chips are read from the activity. Removing a chip refilters through removeChips.
 * On the customer home the chips are the list given, and removing one refilters the bookings
 * (MyBookingFragment.removeChips).
 */
public class ChipsGridViewAdapter extends RecyclerView.Adapter<ChipsGridViewAdapter.ViewHolder> {
    private final AllServicesActivity activity;
    private List<String> chipsFilter;
    private MenuItemsActivity menuItemsActivity;

    /**
     * Only the activity is kept; the list argument is not stored, because chips() reads
     * activity.chipsFilter instead.
     */
    public ChipsGridViewAdapter(List<String> chipsFilter, AllServicesActivity activity) {
        this.activity = activity;
    }

    public ChipsGridViewAdapter(List<String> chipsFilter, FragmentActivity activity) {
        this.activity = null;
        this.chipsFilter = chipsFilter;
        // For any other FragmentActivity, menuItemsActivity stays null, so removing a chip only
        // updates the list.
        if (activity instanceof MenuItemsActivity)
            this.menuItemsActivity = (MenuItemsActivity) activity;
    }

    private List<String> chips() {
        return activity != null ? activity.chipsFilter : chipsFilter;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_item_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_chip.setText(chips().get(position));
        holder.tv_remove_chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The live adapter position is used instead of the bound one: after an earlier
                // removal the bound position would point at the wrong chip. NO_POSITION means the
                // holder no longer has a row.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                // The chip is removed before the refilter so the host filters with the shortened
                // list.
                chips().remove(pos);
                notifyDataSetChanged();
                if (activity != null)
                    activity.removeChips();
                else if (menuItemsActivity != null && menuItemsActivity.myBookingFragment != null)
                    menuItemsActivity.myBookingFragment.removeChips();
            }
        });
    }

    @Override
    public int getItemCount() {
        return chips().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_chip, tv_remove_chip;

        ViewHolder(View itemView) {
            super(itemView);
            tv_chip = itemView.findViewById(R.id.tv_chip);
            tv_remove_chip = itemView.findViewById(R.id.tv_remove_chip);
        }
    }
}
