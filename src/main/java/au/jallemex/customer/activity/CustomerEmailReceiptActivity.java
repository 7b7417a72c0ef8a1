/*
 * Lets the customer email an invoice's receipt. The form starts with the email stored in the
 * customer settings and a subject built from the invoice number, and Send only checks that the To
 * field is not blank before sendReceipt runs. sendReceipt reads the fields on the UI thread, swaps
 * the send label for a ring progress, and calls the server on a new thread. A missing or
 * unauthorised answer shows the generic server error; otherwise a General_dialog reports success
 * or failure. The activity implements DialogAction, and its okLister closes the screen.
 */
package au.jallemex.customer.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.dialog.General_dialog;
import au.jallemex.app.interfaces.DialogAction;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;

import com.joanzapata.iconify.widget.IconTextView;
import com.rsvp.app.R;

/**
 * Emails the receipt of an invoice (extras invoice_id, invoice_num, customer_id) to the address
 * the customer gives, by default the customer's own. Closes when the result is acknowledged.
 */
public class CustomerEmailReceiptActivity extends CustomerBaseActivity implements DialogAction {

    EditText et_to, et_cc, et_subject, et_body;
    TextView tv_send;
    ProgressBar pb_send;
    int invoice_id, customer_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_email_receipt);
        et_to = findViewById(R.id.et_to);
        et_cc = findViewById(R.id.et_cc);
        et_subject = findViewById(R.id.et_subject);
        et_body = findViewById(R.id.et_body);
        tv_send = findViewById(R.id.tv_send);
        pb_send = findViewById(R.id.pb_send);
        IconTextView ta_back = findViewById(R.id.ta_back);

        // A missing extra leaves the id at 0, which is still sent to the server as is.
        invoice_id = getIntent().getIntExtra("invoice_id", 0);
        customer_id = getIntent().getIntExtra("customer_id", 0);
        String invoice_num = getIntent().getStringExtra("invoice_num");
        SharedPreferences preferences = getSharedPreferences(CustomerSharedPreferenceConstant.SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE);
        // With no stored email the To field starts blank, so Send flags it instead of sending.
        et_to.setText(preferences.getString(CustomerSharedPreferenceConstant.KEY_CUSTOMER_SETTING_EMAIL, ""));
        et_subject.setText(getString(R.string.receipt_of_invoice, invoice_num));

        ta_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as empty: "  " trims to "" and sets the error. CC
                // may be left blank.
                if (et_to.getText().toString().trim().equalsIgnoreCase("")) {
                    et_to.setError(getString(R.string.this_filed_cant_be_empty));
                } else {
                    sendReceipt();
                }
            }
        });
    }

    private void sendReceipt() {
        // The fields are read here on the UI thread, before the worker thread starts. To and CC
        // are trimmed; subject and body are sent as typed.
        final String to = et_to.getText().toString().trim();
        final String cc = et_cc.getText().toString().trim();
        final String subject = et_subject.getText().toString();
        final String body = et_body.getText().toString();
        MsgWrapper.showRingProgress(pb_send, tv_send);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MsgResponse response = RequestWrapper.sendCustomerEmailContent(invoice_id, to, cc, subject, body, 1, "", customer_id);
                MsgWrapper.dismissRingProgress(pb_send, tv_send);
                // A null answer, a null authorised flag or false all end here. The early return
                // opens no dialog, so the screen stays open for another try.
                if (response == null || response.getAuthrezed() == null || !response.getAuthrezed()) {
                    MsgWrapper.MsgWrongFromServer();
                    return;
                }
                // The dialog is built and shown on the UI thread with this activity's fragment
                // manager.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isSendEmail", true);
                        // isSuccess is true only for a success message type. Any other type is
                        // shown as a failure with the server's text.
                        bundle.putBoolean("isSuccess", response.getType() == Utils.MessageType.success);
                        bundle.putString("message", response.getMsg());
                        General_dialog dialog = new General_dialog();
                        dialog.setArguments(bundle);
                        dialog.show(getSupportFragmentManager(), "receipt");
                    }
                });
            }
        }).start();
    }

    /**
     * Closes the screen whatever the dialog reported.
     */
    @Override
    public void okLister() {
        finish();
    }
}
