/*
 * Fetches the customer's upcoming and in-progress bookings on a background thread and lists their
 * booking numbers. Tapping one opens DiscussionBookingActivity for that booking. When that chat
 * returns RESULT_OK with "ReturnUpdatedList", the same intent is passed up and this screen closes.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.db.table.Booking;
import au.jallemex.customer.response.CustomerGetAllBookingResponse;

import com.rsvp.app.R;

import java.util.ArrayList;

/**
 * Starts a chat about one of the customer's bookings: the customer's bookings, and the chat of
 * the one tapped, whose newest message ("ReturnUpdatedList") goes back to the chats list.
 */
public class StartNewChatActivity extends CustomerBaseActivity {
    /**
     * Row positions index into this list: it is filled on the worker thread in the same order as
     * the booking numbers shown.
     */
    ArrayList<Booking> bookings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_start_new_chat);
        final ListView lv_bookings = findViewById(R.id.lv_bookings);
        final SharedPreferences settings = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> numbers = new ArrayList<>();
                // Upcoming bookings come before in-progress ones; a failed or empty response for
                // one status just adds nothing.
                for (String status : new String[]{"upcoming", "in_progress"}) {
                    CustomerGetAllBookingResponse response = RequestWrapper.getCustomerBookingsByStatus("1", settings.getString("access_code", ""),
                            String.valueOf(settings.getInt("customer_id", 0)), status);
                    if (response != null && response.getResult() != null && response.getResult().getBookings() != null)
                        bookings.addAll(response.getResult().getBookings());
                }
                for (Booking booking : bookings)
                    numbers.add(booking.getBooking_num());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Until this adapter is set the list is empty, so no tap can reach
                        // bookings before it is filled.
                        lv_bookings.setAdapter(new ArrayAdapter<>(StartNewChatActivity.this, android.R.layout.simple_list_item_1, numbers));
                    }
                });
            }
        }).start();
        lv_bookings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StartNewChatActivity.this, DiscussionBookingActivity.class);
                intent.putExtra("booking_id", bookings.get(position).getId());
                intent.putExtra("booking_num", bookings.get(position).getBooking_num());
                // Only the first address of the booking is passed to the chat.
                intent.putExtra("booking_address", bookings.get(position).getAddresses().get(0).getBooking_address());
                // The chat gets the customer id and token from the same settings, with 0 and an
                // empty string when missing.
                intent.putExtra("customer_id", settings.getInt("customer_id", 0));
                intent.putExtra("access_token", settings.getString("access_code", ""));
                // Request code 1 is not checked on return; any OK result is handled the same way.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without the extra, or cancelled ones, leave this screen open for another pick.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("ReturnUpdatedList")) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
