package au.jallemex.customer.activity.chatWithOffice;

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
import au.jallemex.app.adapter.LocalPhotoViewAdapter;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResultObject;
import au.jallemex.customer.activity.CustomerBaseActivity;

import com.rsvp.app.R;

import java.util.ArrayList;

/**
 * The customer's chat with the office; messages with photos go through UploadImageService.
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
    public ArrayList<String> imagePaths = new ArrayList<>();
    public ArrayList<String> list = new ArrayList<>();
    public ArrayList<ChatWithOfficeResultObject> allDiscussionBooking = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    public RecyclerView.Adapter easyAdapter;
    public AudioRecorder audioRecorder = new AudioRecorder();
    public boolean isDiscussionSend;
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
        bookingDiscussionList.setLayoutManager(new LinearLayoutManager(this));
        llNoData.setVisibility(View.VISIBLE);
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
    public void ShowLinearLayoutRetryCommentToSend(ChatWithOfficeResultObject discussion, ArrayList<String> imagePaths, int requestNumber) {
        retryMessage = discussion;
        ll_comment_to_send.setVisibility(View.VISIBLE);
        ll_retry.setVisibility(View.VISIBLE);
        gvPhotoToSend.setAdapter(new LocalPhotoViewAdapter(imagePaths));
    }

    /**
     * Empties the message box after a message went.
     */
    public void restComment() {
        et_comment.setText("");
        imagePaths.clear();
    }
}
