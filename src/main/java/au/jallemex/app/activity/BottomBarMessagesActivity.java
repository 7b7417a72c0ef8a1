/*
 * Shows the contractor's conversations as plain text rows in a ListView, with an empty-state
 * layout when there are none. A background thread fetches the conversations, and the results go
 * onto the UI thread, where they are flattened into one string row each. A tapped row is matched
 * to its conversation by position, and its type picks the screen to start for a result. A result
 * that carries isDiscussionSend fetches and rebuilds the whole list again.
 */
package au.jallemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import au.jallemex.app.R;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.DiscussionByContractorResponse;

import java.util.ArrayList;

/**
 * The contractor's messages: the conversations with the office and about the contractor's
 * bookings, invoices and complaints, each with its last message; a row opens its conversation. It
 * is told (isDiscussionSend) when a message went, so it shows its list again.
 */
public class BottomBarMessagesActivity extends BaseActivity {
    LinearLayout llNoData;
    boolean isDiscussionSend;
    ListView lv_conversations;
    /**
     * Backs the rows by index: rows are built in this list's order, so a ListView position is also
     * an index here; it is changed only on the UI thread.
     */
    ArrayList<DiscussionByContractorResponse.Conversation> conversations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_bar_messages);
        llNoData = findViewById(R.id.llNoData);
        lv_conversations = findViewById(R.id.lv_conversations);
        lv_conversations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DiscussionByContractorResponse.Conversation conversation = conversations.get(position);
                Intent intent;
                // "contractor" needs no id because it is the office thread; "complaint" passes its
                // type_id as complaintID; every other type goes to the booking discussion screen
                // with both type and type_id.
                if ("contractor".equals(conversation.getType())) {
                    intent = new Intent(BottomBarMessagesActivity.this, ContractorMessagesActivity.class);
                } else if ("complaint".equals(conversation.getType())) {
                    intent = new Intent(BottomBarMessagesActivity.this, ComplaintMessagesActivity.class);
                    intent.putExtra("complaintID", conversation.getType_id());
                } else {
                    intent = new Intent(BottomBarMessagesActivity.this, DiscussionBookingActivity.class);
                    intent.putExtra("type", conversation.getType());
                    intent.putExtra("type_id", conversation.getType_id());
                }
                // Request code 1 is never checked in onActivityResult, which looks only at the
                // result code and the extra.
                startActivityForResult(intent, 1);
            }
        });
        loadConversations();
    }

    /**
     * Asks for the conversations off the main thread and lists them.
     */
    private void loadConversations() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; a null response or null result is handled below as an
                // empty list.
                final DiscussionByContractorResponse response = RequestWrapper.getAllDiscussionByContractor();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes a reload replace the rows instead of appending
                        // duplicates; a failed fetch therefore leaves the list empty and shows
                        // llNoData.
                        conversations.clear();
                        if (response != null && response.getResult() != null)
                            conversations.addAll(response.getResult());
                        ArrayList<String> rows = new ArrayList<>();
                        for (DiscussionByContractorResponse.Conversation conversation : conversations)
                            rows.add(conversation.getTitle() + (conversation.getLast_msg() == null ? ""
                                    : "\n" + conversation.getLast_msg_sender_name() + ": " + conversation.getLast_msg()));
                        lv_conversations.setAdapter(new ArrayAdapter<>(BottomBarMessagesActivity.this, android.R.layout.simple_list_item_1, rows));
                        llNoData.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * Also called by UploadImageService, from its worker thread, when a message went while this
     * screen is in front.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three must hold (RESULT_OK, non-null data, the extra true) before the list is
        // fetched again; any other result leaves it as it is.
        if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("isDiscussionSend", false)) {
            isDiscussionSend = true;
            loadConversations();
        }
    }
}
