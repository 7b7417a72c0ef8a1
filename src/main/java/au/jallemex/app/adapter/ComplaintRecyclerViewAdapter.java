/*
 * Lists complaints under headings in one RecyclerView from one mixed list, where each String is a
 * heading and every other item is cast to Complaint. getItemViewType decides by the element's
 * class, onCreateViewHolder picks the matching row layout, and onBindViewHolder fills it. Tapping
 * a complaint row starts ComplaintMessagesActivity with the complaint's id under "complaintID".
 */
package au.jallemex.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.activity.ComplaintMessagesActivity;
import au.jallemex.app.db.table.Complaint;

import java.io.Serializable;
import java.util.List;

/**
 * Complaints under section titles: a String in the list is a title, a Complaint a row, which
 * opens the complaint's messages.
 */
public class ComplaintRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; every item that is not a String maps to COMPLAINT, so the list may hold
     * only Strings and Complaints.
     */
    private static final int TITLE = 0, COMPLAINT = 1;
    private final Activity activity;
    private final List<Serializable> items;

    public ComplaintRecyclerViewAdapter(Activity activity, List<Serializable> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, the list ["Open", c1, c2, "Closed", c3] gives the types 0, 1, 1, 0, 1.
        return items.get(position) instanceof String ? TITLE : COMPLAINT;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TITLE ? R.layout.row_complaint_title : R.layout.row_complaint;
        // An empty anonymous holder is enough because binding looks up each view through itemView
        // every time.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (getItemViewType(position) == TITLE) {
            ((TextView) view.findViewById(R.id.tv_title)).setText((String) items.get(position));
        } else {
            // A complaint with no booking shows an empty booking number.
            final Complaint complaint = (Complaint) items.get(position);
            ((TextView) view.findViewById(R.id.tv_complaint_type)).setText(complaint.getComplaint_type());
            ((TextView) view.findViewById(R.id.tv_description)).setText(complaint.getDescription());
            ((TextView) view.findViewById(R.id.tv_booking_num)).setText(
                    complaint.getBooking() != null ? complaint.getBooking().getBooking_num() : "");
            // Set again on every bind so that a recycled row opens the complaint it now shows, not
            // the one it held before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, ComplaintMessagesActivity.class).putExtra("complaintID", complaint.getId()));
                }
            });
        }
    }
}
