/*
 * Lets the user edit an invoice email passed in as extras, then posts it to the server as a form.
 * The fields start from extras "to", "cc", "subject" and "body", and the attachment label from
 * "path". Send checks only that the recipient is filled. Then send() builds the form, shows the
 * progress ring and makes the request on a new thread, handing the response back to the UI thread.
 */
package au.jallemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;

import okhttp3.FormBody;

/**
 * Emails an invoice to the customer (extras "invoiceID", "path", "fullPath", "to", "cc", "body",
 * "subject", "toName"): the email the server prepared, changed as the user likes, is sent with
 * the invoice attached.
 */
public class SendEmailActivity extends BaseActivity {
    private EditText et_to;
    private EditText et_cc;
    private EditText et_subject;
    private EditText et_body;
    private TextView tv_send;
    private ProgressBar pb_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_email);
        et_to = findViewById(R.id.et_to);
        et_cc = findViewById(R.id.et_cc);
        et_subject = findViewById(R.id.et_subject);
        et_body = findViewById(R.id.et_body);
        tv_send = findViewById(R.id.tv_send);
        pb_send = findViewById(R.id.pb_send);
        et_to.setText(getIntent().getStringExtra("to"));
        et_cc.setText(getIntent().getStringExtra("cc"));
        et_subject.setText(getIntent().getStringExtra("subject"));
        et_body.setText(getIntent().getStringExtra("body"));
        ((TextView) findViewById(R.id.tv_attachment)).setText(getIntent().getStringExtra("path"));
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the recipient is required. An empty cc, subject or body is sent as it is.
                if (et_to.getText().toString().trim().isEmpty()) {
                    MsgWrapper.MsgShowValidationDialog(getString(R.string.email_to_required));
                    return;
                }
                send();
            }
        });
    }

    private void send() {
        // Recipient and cc are trimmed, but subject and body go as typed, so their spacing
        // survives. A missing "path" is sent as an empty attachment, and a missing "invoiceID" as
        // id 0.
        final FormBody.Builder builder = new FormBody.Builder()
                .add("type", "invoice")
                .add("id", "" + getIntent().getIntExtra("invoiceID", 0))
                .add("to", et_to.getText().toString().trim())
                .add("cc", et_cc.getText().toString().trim())
                .add("subject", et_subject.getText().toString())
                .add("body", et_body.getText().toString())
                .add("attachment", getIntent().getStringExtra("path") == null ? "" : getIntent().getStringExtra("path"));
        MsgWrapper.showRingProgress(pb_send, tv_send);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MsgResponse response = RequestWrapper.sendEmailContent(builder);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MsgWrapper.dismissRingProgress(pb_send, tv_send);
                        // The ring is dismissed first, so it clears on every outcome. A null
                        // response, or one with no type, leaves the screen open with no message.
                        if (response == null || response.getType() == null)
                            return;
                        // Only success closes the screen. Any other type shows the server's
                        // message and keeps the typed email for another try.
                        switch (response.getType()) {
                            case success:
                                finish();
                                break;
                            default:
                                MsgWrapper.MsgShowValidationDialog(response.getMsg());
                                break;
                        }
                    }
                });
            }
        }).start();
    }
}
