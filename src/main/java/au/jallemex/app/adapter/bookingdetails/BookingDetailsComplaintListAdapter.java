/*
 * Lists a booking's complaints in two-line platform rows, reusing convertView when given. Item ids
 * come from each complaint's id. Each row's click starts ComplaintsActivity with the complaint's
 * booking id under "bookingID".
 */
package au.jallemex.app.adapter.bookingdetails;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.ComplaintsActivity;
import au.jallemex.app.db.table.Complaint;

import java.util.List;

/**
 * The booking's complaints: type and status over the description. A row opens the booking's
 * complaints (ComplaintsActivity with its bookingID).
 */
public class BookingDetailsComplaintListAdapter extends BaseAdapter {
    private final List<Complaint> complaints;

    public BookingDetailsComplaintListAdapter(List<Complaint> complaints) {
        this.complaints = complaints;
    }

    @Override
    public int getCount() {
        return complaints.size();
    }

    @Override
    public Complaint getItem(int position) {
        return complaints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return complaints.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        // The first line is the type followed by the status, passed through
        // Utils.capitalizeEachWord, in brackets; the second line is the description.
        final Complaint complaint = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(complaint.getComplaint_type() + " (" + Utils.capitalizeEachWord(complaint.getStatus()) + ")");
        ((TextView) row.findViewById(android.R.id.text2)).setText(complaint.getDescription());
        // Set again on each getView so that a reused row opens the booking of the complaint it now
        // shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the clicked view's context, so the adapter holds no Activity of its own.
                Intent intent = new Intent(v.getContext(), ComplaintsActivity.class);
                intent.putExtra("bookingID", complaint.getBooking_id());
                v.getContext().startActivity(intent);
            }
        });
        return row;
    }
}
