/*
 * Runs a booking's message thread. At start the booking's messages load on a background thread
 * into allDiscussionBooking, which is given to the list's adapter; when there are none, the
 * empty-state view replaces the list. Photos added through MessagePhotos collect in imagePaths.
 * sendMessage copies them with the text into a new message, and send() passes both to
 * UploadImageService. HideLinearLayoutCommentToSend, ShowLinearLayoutRetryCommentToSend and
 * restComment are public and not called inside the class; they hide the pending bar, offer a retry
 * and clear the input.
 */
package au.jallemex.customer.activity;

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
import au.jallemex.app.api.respone.BookingDiscussionResponse;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.service.UploadImageService;

import com.rsvp.app.R;

import java.util.ArrayList;

/**
 * The customer's chat about one booking (extras "booking_id", "booking_num", "booking_address",
 * "customer_id", "access_token"); messages with photos go through UploadImageService (code 7),
 * which shows the sent message here. On leaving, the chats list (ChatFragment) is handed the
 * booking's newest message ("ReturnUpdatedList") when one was sent.
 */
public class DiscussionBookingActivity extends CustomerBaseActivity {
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
    /**
     * Taken from the extra; a missing extra gives 0, which is still used for the load and the
     * uploads.
     */
    public int booking_id;
    /**
     * Photos chosen for the next message. sendMessage only copies the list; restComment clears it.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    public ArrayList<String> list = new ArrayList<>();
    public ArrayList<BookingDiscussionResultObject> allDiscussion = new ArrayList<>();
    /**
     * Messages shown on screen, given to easyAdapter in onCreate; finish reads the last entry.
     */
    public ArrayList<BookingDiscussionResultObject> allDiscussionBooking = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    public RecyclerView.Adapter easyAdapter;
    public AudioRecorder audioRecorder = new AudioRecorder();
    public String userName;
    public String businessName;
    /**
     * Read in finish: the newest message goes back to the chats list only when this is true.
     */
    public boolean isDiscussionSend;
    public RecyclerView bookingDiscussionList;
    /**
     * The message most recently offered for a retry.
     */
    public BookingDiscussionResultObject retryMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_discussion_booking);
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
        booking_id = getIntent().getIntExtra("booking_id", 0);
        // Both fields refer to the same RecyclerView.
        bookingDiscussionList = lv_discussion;
        lv_discussion.setLayoutManager(new LinearLayoutManager(this));
        easyAdapter = new DiscussionMessagesAdapter(allDiscussionBooking);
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
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread. The customer id and token come from this screen's
                // extras, which give 0 and null when missing.
                final BookingDiscussionResponse response = RequestWrapper.getDiscussionBookingCustomer(booking_id,
                        getIntent().getIntExtra("customer_id", 0), getIntent().getStringExtra("access_token"), "booking", 1);
                // Posted even after a failure, so the empty-state view still appears when nothing
                // loaded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.getResult() != null)
                            allDiscussionBooking.addAll(response.getResult());
                        easyAdapter.notifyDataSetChanged();
                        // Exactly one of the two views is visible; for example, zero messages show
                        // llNoData and hide the list.
                        llNoData.setVisibility(allDiscussionBooking.isEmpty() ? View.VISIBLE : View.GONE);
                        lv_discussion.setVisibility(allDiscussionBooking.isEmpty() ? View.GONE : View.VISIBLE);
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
        // Text or at least one photo is enough: blank text with two photos still sends.
        if (message.isEmpty() && imagePaths.isEmpty())
            return;
        BookingDiscussionResultObject discussion = new BookingDiscussionResultObject();
        discussion.setUser_message(message);
        discussion.setIsAudio("0");
        // A copy, so the pending bar and the upload keep these photos even after restComment
        // clears imagePaths.
        ArrayList<String> photos = new ArrayList<>(imagePaths);
        // The pending bar shows the photos being sent. The typed text is left in place here.
        ll_comment_to_send.setVisibility(View.VISIBLE);
        gvPhotoToSend.setAdapter(new LocalPhotoViewAdapter(photos));
        send(discussion, photos);
    }

    /**
     * Starts the upload service that sends the message with its photos.
     */
    private void send(BookingDiscussionResultObject discussion, ArrayList<String> photos) {
        // Code 7 and type "booking" go with the booking's number, address, customer id and token,
        // all copied from this screen's own extras.
        Intent intent = new Intent(this, UploadImageService.class);
        intent.putExtra("UploadImageLocation", 7);
        intent.putExtra("type", "booking");
        intent.putExtra("bookingID", booking_id);
        intent.putExtra("booking_num", getIntent().getStringExtra("booking_num"));
        intent.putExtra("booking_address", getIntent().getStringExtra("booking_address"));
        intent.putExtra("customer_id", getIntent().getIntExtra("customer_id", 0));
        intent.putExtra("access_token", getIntent().getStringExtra("access_token"));
        intent.putExtra("discussion", discussion);
        intent.putStringArrayListExtra("imagePaths", photos);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to MessagePhotos, whatever the request code, together with
        // imagePaths and the photo grid.
        MessagePhotos.add(requestCode, resultCode, data, imagePaths, gvPhotoToSend);
    }

    @Override
    public void finish() {
        // setResult has to come before super.finish for the caller to receive the result. Nothing
        // is returned unless a message was sent and the list is not empty.
        if (isDiscussionSend && !allDiscussionBooking.isEmpty()) {
            // The newest message is the last entry. It is tagged with the list size, booking id,
            // number and address; for example, five messages give size 5.
            BookingDiscussionResultObject last = allDiscussionBooking.get(allDiscussionBooking.size() - 1);
            last.setUpdatedForChatList(true);
            last.setSizeForChatList(allDiscussionBooking.size());
            last.setBokIDForChatList(booking_id);
            last.setBokNumForChatList(getIntent().getStringExtra("booking_num"));
            last.setBokAddressForChatList(getIntent().getStringExtra("booking_address"));
            // The chats list receives a one-item list under ReturnUpdatedList.
            ArrayList<BookingDiscussionResultObject> updated = new ArrayList<>();
            updated.add(last);
            setResult(RESULT_OK, new Intent().putExtra("ReturnUpdatedList", updated));
        }
        super.finish();
    }

    /**
     * Hides the bar of the message being sent.
     */
    public void HideLinearLayoutCommentToSend() {
        // The retry control is hidden too, so neither control stays on screen.
        ll_comment_to_send.setVisibility(View.GONE);
        ll_retry.setVisibility(View.GONE);
    }

    /**
     * Shows the message that could not be sent, with its photos, to send again.
     */
    public void ShowLinearLayoutRetryCommentToSend(BookingDiscussionResultObject discussion, ArrayList<String> imagePaths, int bookingID, int requestNumber) {
        // The message is kept in retryMessage, while the click listener below uses its own final
        // copies.
        retryMessage = discussion;
        final BookingDiscussionResultObject retry = discussion;
        final ArrayList<String> retryPhotos = imagePaths;
        // This replaces any earlier listener, so only the latest failed message is resent.
        ll_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_retry.setVisibility(View.GONE);
                // The retry button hides before the resend, and the same message and photos go
                // back through the upload service.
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
        // Clears the text and the photo list. Photos already sent keep the separate list copied in
        // sendMessage.
        et_comment.setText("");
        imagePaths.clear();
    }
}
