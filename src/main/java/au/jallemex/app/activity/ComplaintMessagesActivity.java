/*
 * Loads the first page of one complaint's discussion on a background thread into
 * allDiscussionBooking, which the DiscussionMessagesAdapter displays. An observer on the adapter
 * shows or hides the empty layout after each full refresh. Photos are started through
 * MessagePhotos.take, and each activity result is passed to MessagePhotos.add together with
 * imagePaths and the photo grid. Sending copies the text and photo paths into a new message and
 * starts UploadImageService with location code 3. The public hide, retry and reset methods let
 * code outside this activity drive the sending bar.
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
 * One complaint's messages (extra "complaintID"), its discussion of type "complaint"; messages
 * with photos go through UploadImageService (code 3), which shows the sent message here.
 */
public class ComplaintMessagesActivity extends BaseActivity {
    public TextView tvParticipantsNames;
    public RecyclerView complaintDiscussionList;
    public LinearLayout llNoData;
    public GridView gvPhotoToSend;
    public LinearLayout ll_comment_to_send;
    public LinearLayout ll_retry;
    public RelativeLayout rl_audio_send_container;
    public EditText et_comment;
    /**
     * Defaults to 0 when the extra is missing; the same id is used both to load the messages and
     * to send new ones.
     */
    public int complaintID;
    /**
     * Photo paths picked for the next message; only restComment empties them.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Shared with the adapter as its data; it must change only on the UI thread and then be
     * followed by a notify.
     */
    public ArrayList<BookingDiscussionResultObject> allDiscussionBooking = new ArrayList<>();
    public RecyclerView.Adapter complaintDiscussionAdapter;
    public String userName;
    public String businessName;
    /**
     * Holds the last message that failed, set whenever the retry bar is shown.
     */
    public BookingDiscussionResultObject retryMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_messages);
        tvParticipantsNames = findViewById(R.id.tvParticipantsNames);
        complaintDiscussionList = findViewById(R.id.complaintDiscussionList);
        llNoData = findViewById(R.id.llNoData);
        gvPhotoToSend = findViewById(R.id.gvPhotoToSend);
        ll_comment_to_send = findViewById(R.id.ll_comment_to_send);
        ll_retry = findViewById(R.id.ll_retry);
        rl_audio_send_container = findViewById(R.id.rl_audio_send_container);
        et_comment = findViewById(R.id.et_comment);
        complaintID = getIntent().getIntExtra("complaintID", 0);
        complaintDiscussionList.setLayoutManager(new LinearLayoutManager(this));
        complaintDiscussionAdapter = new DiscussionMessagesAdapter(allDiscussionBooking);
        // "No messages yet" follows the list, which the service also adds the sent message to.
        complaintDiscussionAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                llNoData.setVisibility(allDiscussionBooking.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        complaintDiscussionList.setAdapter(complaintDiscussionAdapter);
        findViewById(R.id.tv_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessagePhotos.take(ComplaintMessagesActivity.this);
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
                // Only page 1 is fetched, with type "complaint" naming this kind of discussion.
                final BookingDiscussionResponse response = RequestWrapper.getDiscussionBookingByPageNumber(complaintID, "complaint", 1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.getResult() != null)
                            allDiscussionBooking.addAll(response.getResult());
                        // Notifies even when the fetch failed, so the observer still shows
                        // llNoData for the empty list.
                        complaintDiscussionAdapter.notifyDataSetChanged();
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
        // Because of the trim, whitespace alone with no photo sends nothing; photos with no text
        // still send, with an empty message.
        if (message.isEmpty() && imagePaths.isEmpty())
            return;
        BookingDiscussionResultObject discussion = new BookingDiscussionResultObject();
        discussion.setUser_message(message);
        discussion.setIsAudio("0");
        // A copy, so clearing imagePaths in restComment does not change the photos being sent or
        // shown in the grid.
        ArrayList<String> photos = new ArrayList<>(imagePaths);
        ll_comment_to_send.setVisibility(View.VISIBLE);
        gvPhotoToSend.setAdapter(new LocalPhotoViewAdapter(photos));
        send(discussion, photos);
    }

    /**
     * Starts the upload service that sends the message with its photos.
     */
    private void send(BookingDiscussionResultObject discussion, ArrayList<String> photos) {
        Intent intent = new Intent(this, UploadImageService.class);
        // Code 3 with type "complaint" and complaintID tells the service which discussion the
        // message belongs to.
        intent.putExtra("UploadImageLocation", 3);
        intent.putExtra("type", "complaint");
        intent.putExtra("complaintID", complaintID);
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
        ll_comment_to_send.setVisibility(View.GONE);
        ll_retry.setVisibility(View.GONE);
    }

    /**
     * Shows the message that could not be sent, with its photos, to send again.
     */
    public void ShowLinearLayoutRetryCommentToSend(BookingDiscussionResultObject discussion, ArrayList<String> imagePaths, int complaintID, int requestNumber) {
        retryMessage = discussion;
        // The final copies are captured by the listener, so a tap on retry resends exactly the
        // failed message and its photos.
        final BookingDiscussionResultObject retry = discussion;
        final ArrayList<String> retryPhotos = imagePaths;
        // Replaces any earlier listener, so only the latest failed message can be retried.
        ll_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the retry button is hidden; the sending bar stays visible during the new
                // attempt until HideLinearLayoutCommentToSend runs.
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
        et_comment.setText("");
        // Empties only the working list; copies already handed to the service or the grid keep
        // their paths.
        imagePaths.clear();
    }
}
