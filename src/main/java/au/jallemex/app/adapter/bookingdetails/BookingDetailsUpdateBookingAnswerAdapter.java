/*
 * Lists the answers from a booking's update forms in one two-line row type. A UpdateBookingAnswer
 * fills both lines with its question and answer; any other item is shown as a form header on the
 * first line, with the second line hidden.
 */
package au.jallemex.app.adapter.bookingdetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.db.table.UpdateBookingAnswer;

import java.util.List;

/**
 * The answers given on the booking's update forms: each form's name as a header (a String in the
 * list), then its questions with their answers.
 */
public class BookingDetailsUpdateBookingAnswerAdapter extends RecyclerView.Adapter<BookingDetailsUpdateBookingAnswerAdapter.AnswerViewHolder> {
    private final Fragment fragment;
    private final List<Object> items;

    public BookingDetailsUpdateBookingAnswerAdapter(Fragment fragment, List<Object> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @NonNull
    @Override
    public AnswerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One view type: headers and answers share the platform two-line row.
        return new AnswerViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AnswerViewHolder holder, int position) {
        Object item = items.get(position);
        // Any item that is not an answer is shown through String.valueOf, so a null item shows
        // "null".
        if (item instanceof UpdateBookingAnswer) {
            holder.text1.setText(((UpdateBookingAnswer) item).getQuestion());
            holder.text2.setText(((UpdateBookingAnswer) item).getAnswer());
            holder.text2.setVisibility(View.VISIBLE);
        } else {
            holder.text1.setText(String.valueOf(item));
            // Hidden for headers and shown again for answers, since the same holders are reused
            // for both kinds.
            holder.text2.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class AnswerViewHolder extends RecyclerView.ViewHolder {
        TextView text1;
        TextView text2;

        AnswerViewHolder(View itemView) {
            super(itemView);
            text1 = itemView.findViewById(android.R.id.text1);
            text2 = itemView.findViewById(android.R.id.text2);
        }
    }
}
