/*
 * Loads the customer's office chat on a background thread into allDiscussionBooking, which
 * DiscussionMessagesAdapter displays. New messages are sent by starting UploadImageService with
 * this screen's own extras, the message and a copy of the pending photos. Photos are collected
 * through MessagePhotos into imagePaths and previewed in gvPhotoToSend. The public methods at the
 * end drive the sending bar: they hide it, show a failed message with a retry tap, or clear the
 * input after a send.
 */
package au.jallemex.customer.activity.chatWithOffice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.Utils.AudioRecorder;
import au.jallemex.app.Utils.MessagePhotos;
import au.jallemex.app.adapter.DiscussionMessagesAdapter;
import au.jallemex.app.adapter.LocalPhotoViewAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResponse;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResultObject;
import au.jallemex.app.service.UploadImageService;
import au.jallemex.customer.activity.CustomerBaseActivity;

import com.rsvp.app.R;

import java.util.ArrayList;

/**
 * The customer's chat with the office (extras "customer_id", "access_token", "mobile", "phone",
 * "company_name", "company_avatar"); messages with photos go through UploadImageService (code 8),
 * which shows the sent message here.
 */
public class ChatWithOfficeActivity extends CustomerBaseActivity {
    public TextView tvParticipantsNames;
    public RecyclerView bookingDiscussionList;
    public LinearLayout llNoData;
    public GridView gvPhotoToSend;
    public LinearLayout ll_comment_to_send;
    public LinearLayout ll_retry;
    public RelativeLayout rl_audio_send_container;
    public EditText et_comment;
    public TextView txtPhone;
    public TextView ta_back;
    public LinearLayout llRemove;
    /**
     * Photos picked for the next message, filled by MessagePhotos.add and emptied by restComment.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    public ArrayList<String> list = new ArrayList<>();
    /**
     * The adapter holds this same list object, so adding to it and notifying is enough to show new
     * messages.
     */
    public ArrayList<ChatWithOfficeResultObject> allDiscussionBooking = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    public RecyclerView.Adapter easyAdapter;
    public AudioRecorder audioRecorder = new AudioRecorder();
    public boolean isDiscussionSend;
    /**
     * The last message handed to ShowLinearLayoutRetryCommentToSend.
     */
    public ChatWithOfficeResultObject retryMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_chat_with_office);
        tvParticipantsNames = findViewById(R.id.tvParticipantsNames);
        bookingDiscussionList = findViewById(R.id.bookingDiscussionList);
        llNoData = findViewById(R.id.llNoData);
        gvPhotoToSend = findViewById(R.id.gvPhotoToSend);
        ll_comment_to_send = findViewById(R.id.ll_comment_to_send);
        ll_retry = findViewById(R.id.ll_retry);
        rl_audio_send_container = findViewById(R.id.rl_audio_send_container);
        et_comment = findViewById(R.id.et_comment);
        txtPhone = findViewById(R.id.txtPhone);
        ta_back = findViewById(R.id.ta_back);
        llRemove = findViewById(R.id.llRemove);
        // Messages are listed top to bottom in load order.
        bookingDiscussionList.setLayoutManager(new LinearLayoutManager(this));
        tvParticipantsNames.setText(getIntent().getStringExtra("company_name"));
        easyAdapter = new DiscussionMessagesAdapter(allDiscussionBooking);
        bookingDiscussionList.setAdapter(easyAdapter);
        findViewById(R.id.tv_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessagePhotos.take(ChatWithOfficeActivity.this);
            }
        });
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Extras missing from the launching intent give customer id 0 and a null token.
                final ChatWithOfficeResponse response = RequestWrapper.getChatsCustomerWithOffice(getIntent().getIntExtra("customer_id", 0),
                        getIntent().getStringExtra("access_token"), 1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null response or result leaves the list empty, which shows the no-data
                        // view instead of the list.
                        if (response != null && response.getResult() != null)
                            allDiscussionBooking.addAll(response.getResult());
                        easyAdapter.notifyDataSetChanged();
                        llNoData.setVisibility(allDiscussionBooking.isEmpty() ? View.VISIBLE : View.GONE);
                        bookingDiscussionList.setVisibility(allDiscussionBooking.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the typed message with the photos taken; an empty message with no photo sends nothing.
     */
    private void sendMessage() {
        String message = et_comment.getText().toString().trim();
        // Text is trimmed first, so whitespace alone with no photos sends nothing; photos alone
        // are enough to send.
        if (message.isEmpty() && imagePaths.isEmpty())
            return;
        ChatWithOfficeResultObject discussion = new ChatWithOfficeResultObject();
        discussion.setUser_message(message);
        // Every message built here carries "0" in its audio flag.
        discussion.setIsAudio("0");
        // A copy, so that restComment clearing imagePaths after a send does not empty the list
        // being sent and previewed.
        ArrayList<String> photos = new ArrayList<>(imagePaths);
        // The sending bar stays up with the photo preview until HideLinearLayoutCommentToSend
        // hides it.
        ll_comment_to_send.setVisibility(View.VISIBLE);
        gvPhotoToSend.setAdapter(new LocalPhotoViewAdapter(photos));
        send(discussion, photos);
    }

    /**
     * Starts the upload service that sends the message with its photos.
     */
    private void send(ChatWithOfficeResultObject discussion, ArrayList<String> photos) {
        // The chat's own extras (the customer, the token, the company's phones and name) go on
        // with the message; the service sets the header from "customer_name".
        Intent intent = new Intent(getIntent());
        // Retargets the copy at the service; the location code, the message and the photo list are
        // added on top of the inherited extras.
        intent.setClass(this, UploadImageService.class);
        intent.putExtra("customer_name", getIntent().getStringExtra("company_name"));
        intent.putExtra("UploadImageLocation", 8);
        intent.putExtra("discussion", discussion);
        intent.putStringArrayListExtra("imagePaths", photos);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to MessagePhotos.add with the pending list and the preview grid; no
        // request code is checked here.
        MessagePhotos.add(requestCode, resultCode, data, imagePaths, gvPhotoToSend);
    }

    /**
     * Hides the bar of the message being sent.
     */
    public void HideLinearLayoutCommentToSend() {
        ll_comment_to_send.setVisibility(View.GONE);
        // The retry control hides along with the bar, so no retry stays on screen.
        ll_retry.setVisibility(View.GONE);
    }

    /**
     * Shows the message that could not be sent, with its photos, to send again.
     */
    public void ShowLinearLayoutRetryCommentToSend(ChatWithOfficeResultObject discussion, ArrayList<String> imagePaths, int requestNumber) {
        retryMessage = discussion;
        // Each call sets a new listener, so a tap resends the most recent failed message with the
        // photos it failed with.
        final ChatWithOfficeResultObject retry = discussion;
        final ArrayList<String> retryPhotos = imagePaths;
        ll_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry control hides before resending so it cannot be tapped again during
                // that send; the bar and preview stay up.
                ll_retry.setVisibility(View.GONE);
                send(retry, retryPhotos);
            }
        });
        ll_comment_to_send.setVisibility(View.VISIBLE);
        ll_retry.setVisibility(View.VISIBLE);
        // The preview shows the failed message's photos, not the ones currently pending.
        gvPhotoToSend.setAdapter(new LocalPhotoViewAdapter(imagePaths));
    }

    /**
     * Empties the message box after a message went.
     */
    public void restComment() {
        et_comment.setText("");
        // Clearing does not affect the sent message, which got its own copy in sendMessage.
        imagePaths.clear();
    }
}
