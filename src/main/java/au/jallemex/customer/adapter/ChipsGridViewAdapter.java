package au.jallemex.customer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.customer.activity.AllServicesActivity;

import com.rsvp.app.R;

import java.util.List;

/**
 * The search chips of AllServicesActivity. The activity replaces its chip list on each search,
 * so the chips are read from the activity. Removing a chip refilters through removeChips.
 */
public class ChipsGridViewAdapter extends RecyclerView.Adapter<ChipsGridViewAdapter.ViewHolder> {
    private final AllServicesActivity activity;

    public ChipsGridViewAdapter(List<String> chipsFilter, AllServicesActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_item_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_chip.setText(activity.chipsFilter.get(position));
        holder.tv_remove_chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.chipsFilter.remove(holder.getAdapterPosition());
                notifyDataSetChanged();
                activity.removeChips();
            }
        });
    }

    @Override
    public int getItemCount() {
        return activity.chipsFilter.size();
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
