/*
 * Rows are filled from the dataset in onBindViewHolder, and each row's click listener builds the
 * chat intent from the row's booking plus the signed-in customer's id and token, which are read
 * from the "CUSTOMER_SETTING" preferences at tap time. The intent is started through the fragment,
 * so the fragment's onActivityResult receives the chat screen's result.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.api.respone.customer.CustomerBookingsWithLastConversationResponse;
import au.jallemex.customer.activity.DiscussionBookingActivity;
import au.jallemex.customer.fragment.menu.ChatFragment;

import com.rsvp.app.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The customer's chats, one row per booking: its number and address, and the last message with
 * its sender and time. A row opens the booking's chat, whose result comes back to the fragment.
 */
public class BookingChatsListAdapter extends RecyclerView.Adapter<BookingChatsListAdapter.ViewHolder> {
    /**
     * Held by reference, not copied: the owner's changes show here after it notifies the adapter.
     * Every element must be a CustomerBookingsWithLastConversationResultObject.
     */
    private final ArrayList<Serializable> dataset;
    private final ChatFragment fragment;

    public BookingChatsListAdapter(ArrayList<Serializable> dataset, ChatFragment fragment) {
        this.dataset = dataset;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_item_booking_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The cast throws ClassCastException if any other Serializable is placed in the dataset.
        final CustomerBookingsWithLastConversationResponse.CustomerBookingsWithLastConversationResultObject chat =
                (CustomerBookingsWithLastConversationResponse.CustomerBookingsWithLastConversationResultObject) dataset.get(position);
        holder.tv_booking_num.setText(chat.getBooking_num());
        holder.tv_booking_address.setText(chat.getBooking_address());
        // Sender and message are joined with ": ", e.g. sender "Sam" and message "See you at 9"
        // show as "Sam: See you at 9".
        holder.tv_last_msg.setText(chat.getLast_msg_sender_name() + ": " + chat.getLast_msg());
        holder.tv_last_msg_time.setText(chat.getLast_msg_time());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preferences are read on each tap, so the values sent are the ones current at
                // that moment.
                SharedPreferences settings = v.getContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
                Intent intent = new Intent(v.getContext(), DiscussionBookingActivity.class);
                intent.putExtra("booking_id", chat.getBooking_id());
                intent.putExtra("booking_num", chat.getBooking_num());
                intent.putExtra("booking_address", chat.getBooking_address());
                // If no customer id is stored, 0 is sent.
                intent.putExtra("customer_id", settings.getInt("customer_id", 0));
                // The token is read from the preference key "access_code" and passed to the chat
                // screen under the extra "access_token".
                intent.putExtra("access_token", settings.getString("access_code", ""));
                // Started from the fragment rather than the context, so the result with request
                // code 2 is delivered to ChatFragment.onActivityResult.
                fragment.startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_booking_num, tv_booking_address, tv_last_msg, tv_last_msg_time;

        ViewHolder(View itemView) {
            super(itemView);
            tv_booking_num = itemView.findViewById(R.id.tv_booking_num);
            tv_booking_address = itemView.findViewById(R.id.tv_booking_address);
            tv_last_msg = itemView.findViewById(R.id.tv_last_msg);
            tv_last_msg_time = itemView.findViewById(R.id.tv_last_msg_time);
        }
    }
}
