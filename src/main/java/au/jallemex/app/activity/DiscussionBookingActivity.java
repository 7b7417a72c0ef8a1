package au.jallemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddDiscussionResponse;
import au.jallemex.app.api.respone.BookingDiscussionResponse;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;

/**
 * The discussion with the office about a booking or an invoice (extras "type", "type_id", and
 * "Discussion": the messages read already). A sent message gives the caller RESULT_OK with
 * "isDiscussionSend".
 */
public class DiscussionBookingActivity extends BaseActivity {
    private String type;
    private int typeId;
    private ArrayAdapter<String> adapter;
    private EditText et_message;
    private TextView tv_send;
    private ProgressBar pb_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_booking);
        type = getIntent().getStringExtra("type");
        typeId = getIntent().getIntExtra("type_id", 0);
        et_message = findViewById(R.id.et_message);
        tv_send = findViewById(R.id.tv_send);
        pb_send = findViewById(R.id.pb_send);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lv_messages)).setAdapter(adapter);
        BookingDiscussionResponse discussion = (BookingDiscussionResponse) getIntent().getSerializableExtra("Discussion");
        if (discussion != null)
            showMessages(discussion);
        else
            loadMessages();
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = et_message.getText().toString().trim();
                if (!message.isEmpty())
                    send(message);
            }
        });
    }

    private void showMessages(BookingDiscussionResponse discussion) {
        adapter.clear();
        if (discussion.getResult() != null) {
            for (BookingDiscussionResultObject message : discussion.getResult())
                adapter.add(Utils.fromHtml(message.getUser_message()).toString());
        }
    }

    private void loadMessages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BookingDiscussionResponse discussion = RequestWrapper.getDiscussionBookingByPageNumber(typeId, type, 1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (discussion != null)
                            showMessages(discussion);
                    }
                });
            }
        }).start();
    }

    private void send(final String message) {
        MsgWrapper.showRingProgress(pb_send, tv_send);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AddDiscussionResponse response = RequestWrapper.postDiscussionBooking(typeId, message, type, 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MsgWrapper.dismissRingProgress(pb_send, tv_send);
                        if (response != null && Boolean.TRUE.equals(response.getAuthrezed())) {
                            et_message.setText("");
                            setResult(RESULT_OK, new Intent().putExtra("isDiscussionSend", true));
                            loadMessages();
                        }
                    }
                });
            }
        }).start();
    }
}
