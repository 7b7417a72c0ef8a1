/*
 * Displays the discussion thread for one booking, invoice or estimate and queues new messages for
 * sending. onCreate binds the views and wires the photo and send buttons. It then fills the list
 * either from the response passed in the intent or from page 1 fetched on a background thread.
 * Sending builds a text message, shows the pending bar with its photos and hands both to
 * UploadImageService in an intent. The public methods at the end hide that bar, turn it into a
 * retry bar, or empty the input box. imagePaths gathers the photos picked through MessagePhotos
 * between sends.
 */
package au.jallemex.app.activity;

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

import au.jallemex.app.R;
import au.jallemex.app.Utils.AudioRecorder;
import au.jallemex.app.Utils.MessagePhotos;
import au.jallemex.app.adapter.DiscussionMessagesAdapter;
import au.jallemex.app.adapter.LocalPhotoViewAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.BookingDiscussionResponse;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.service.UploadImageService;

import java.util.ArrayList;

/**
 * A booking's, invoice's or estimate's discussion (extras "type", "type_id"; the Job tab also
 * hands over the "Discussion" it loaded); messages with photos go through UploadImageService
 * (code 4), which shows the sent message here and sets the result (isDiscussionSend).
 */
public class DiscussionBookingActivity extends BaseActivity {
    public TextView tvParticipantsNames;
    public RecyclerView lv_discussion;
    public LinearLayout llNoData;
    public GridView gvPhotoToSend;
    public LinearLayout ll_comment_to_send;
    public LinearLayout ll_retry;
    public RelativeLayout rl_audio_send_container;
    public EditText et_comment;
    public View vDivider;
    public TextView txtPhone;
    public TextView ta_back;
    public TextView tv_arrow;
    public LinearLayout llRemove;
    public String type;
    /**
     * Id of the booking, invoice or estimate; it is 0 when the intent carries no "type_id".
     */
    public int type_id;
    public int booking_id;
    /**
     * Paths of the photos picked for the next message. MessagePhotos.add receives this list in
     * onActivityResult, and restComment empties it.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Holds one avatar for each conversation user; showDiscussion rebuilds it on every call.
     */
    public ArrayList<String> list = new ArrayList<>();
    /**
     * Messages behind the RecyclerView adapter. showDiscussion empties and refills this same list
     * object instead of assigning a new one, then notifies the adapter.
     */
    public ArrayList<BookingDiscussionResultObject> allDiscussion = new ArrayList<>();
    public ArrayList<BookingDiscussionResultObject> allDiscussionBooking = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    public RecyclerView.Adapter easyAdapter;
    public AudioRecorder audioRecorder = new AudioRecorder();
    public String userName;
    public String businessName;
    public boolean isDiscussionSend;
    public RecyclerView bookingDiscussionList;
    /**
     * The message most recently passed to ShowLinearLayoutRetryCommentToSend.
     */
    public BookingDiscussionResultObject retryMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_booking);
        tvParticipantsNames = findViewById(R.id.tvParticipantsNames);
        lv_discussion = findViewById(R.id.lv_discussion);
        llNoData = findViewById(R.id.llNoData);
        gvPhotoToSend = findViewById(R.id.gvPhotoToSend);
        ll_comment_to_send = findViewById(R.id.ll_comment_to_send);
        ll_retry = findViewById(R.id.ll_retry);
        rl_audio_send_container = findViewById(R.id.rl_audio_send_container);
        et_comment = findViewById(R.id.et_comment);
        vDivider = findViewById(R.id.vDivider);
        txtPhone = findViewById(R.id.txtPhone);
        ta_back = findViewById(R.id.ta_back);
        tv_arrow = findViewById(R.id.tv_arrow);
        llRemove = findViewById(R.id.llRemove);
        type = getIntent().getStringExtra("type");
        type_id = getIntent().getIntExtra("type_id", 0);
        booking_id = type_id;
        bookingDiscussionList = lv_discussion;
        // A RecyclerView lays out no rows without a layout manager, so this must be set before any
        // data arrives.
        lv_discussion.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts on the empty allDiscussion list; rows appear only after
        // showDiscussion has filled it.
        easyAdapter = new DiscussionMessagesAdapter(allDiscussion);
        lv_discussion.setAdapter(easyAdapter);
        findViewById(R.id.tv_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessagePhotos.take(DiscussionBookingActivity.this);
            }
        });
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        // When a ready response comes with the intent, no request is made; otherwise page 1 is
        // fetched.
        BookingDiscussionResponse discussion = (BookingDiscussionResponse) getIntent().getSerializableExtra("Discussion");
        if (discussion != null) {
            showDiscussion(discussion);
        } else {
            // The request runs off the main thread. The result is posted back with runOnUiThread
            // because showDiscussion changes views, which must happen on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only the first page is requested. A null response reaches showDiscussion,
                    // which then shows the empty state.
                    final BookingDiscussionResponse response = RequestWrapper.getDiscussionBookingByPageNumber(type_id, type, 1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDiscussion(response);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * The messages, and the avatars of who takes part; "no messages yet" when there are none.
     */
    private void showDiscussion(BookingDiscussionResponse response) {
        // Both lists are cleared before refilling, so a second call replaces the messages and
        // avatars instead of appending duplicates.
        allDiscussion.clear();
        list.clear();
        if (response != null && response.getResult() != null)
            allDiscussion.addAll(response.getResult());
        if (response != null && response.getConversation_users() != null)
            for (BookingDiscussionResponse.ConversationUser user : response.getConversation_users())
                list.add(user.getAvatar());
        easyAdapter.notifyDataSetChanged();
        // The empty panel and the list swap visibility, so exactly one of them is shown.
        llNoData.setVisibility(allDiscussion.isEmpty() ? View.VISIBLE : View.GONE);
        lv_discussion.setVisibility(allDiscussion.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends the typed message with the photos taken; an empty message with no photo sends nothing.
     */
    private void sendMessage() {
        // Trimming makes whitespace count as empty: "   " with no photos picked returns without
        // sending.
        String message = et_comment.getText().toString().trim();
        if (message.isEmpty() && imagePaths.isEmpty())
            return;
        BookingDiscussionResultObject discussion = new BookingDiscussionResultObject();
        discussion.setUser_message(message);
        discussion.setIsAudio("0");
        // Copies the picked paths, so later changes to imagePaths, such as restComment clearing
        // it, leave the list sent and shown here unchanged.
        ArrayList<String> photos = new ArrayList<>(imagePaths);
        // The pending bar shows the photos being sent until HideLinearLayoutCommentToSend hides
        // it.
        ll_comment_to_send.setVisibility(View.VISIBLE);
        gvPhotoToSend.setAdapter(new LocalPhotoViewAdapter(photos));
        send(discussion, photos);
    }

    /**
     * Starts the upload service that sends the message with its photos.
     */
    private void send(BookingDiscussionResultObject discussion, ArrayList<String> photos) {
        Intent intent = new Intent(this, UploadImageService.class);
        intent.putExtra("UploadImageLocation", 4);
        intent.putExtra("type", type);
        intent.putExtra("type_id", type_id);
        intent.putExtra("discussion", discussion);
        intent.putStringArrayListExtra("imagePaths", photos);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MessagePhotos.add(requestCode, resultCode, data, imagePaths, gvPhotoToSend);
    }

    /**
     * Hides the bar of the message being sent.
     */
    public void HideLinearLayoutCommentToSend() {
        // Hides the pending bar and the retry button together, so neither is left visible on its
        // own.
        ll_comment_to_send.setVisibility(View.GONE);
        ll_retry.setVisibility(View.GONE);
    }

    /**
     * Shows the message that could not be sent, with its photos, to send again.
     */
    public void ShowLinearLayoutRetryCommentToSend(BookingDiscussionResultObject discussion, ArrayList<String> imagePaths, int bookingID, int requestNumber) {
        // The message and photos are captured in final locals for the click listener. Each call
        // replaces the listener, so a tap always resends the latest failed message.
        retryMessage = discussion;
        final BookingDiscussionResultObject retry = discussion;
        final ArrayList<String> retryPhotos = imagePaths;
        ll_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the retry button hides; the pending bar with its photos stays up while the
                // resend runs.
                ll_retry.setVisibility(View.GONE);
                send(retry, retryPhotos);
            }
        });
        ll_comment_to_send.setVisibility(View.VISIBLE);
        ll_retry.setVisibility(View.VISIBLE);
        gvPhotoToSend.setAdapter(new LocalPhotoViewAdapter(imagePaths));
    }

    /**
     * Empties the message box after a message went.
     */
    public void restComment() {
        // Clears the typed text and the picked photo list, so the next send starts from nothing.
        et_comment.setText("");
        imagePaths.clear();
    }
}
