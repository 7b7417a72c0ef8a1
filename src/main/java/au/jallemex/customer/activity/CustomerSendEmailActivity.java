/*
 * Lets a customer write an email to the company and send it through
 * RequestWrapper.sendEmailToCompany. The recipient email, access token and customer id come from
 * intent extras. The company name in the To field comes from the CUSTOMER_SETTING preferences. The
 * send button checks the body, then sendEmail builds a form on a worker thread and routes the
 * reply to a success dialog, a plain message dialog, or a generic server-error message. The isSend
 * flag is shared by the button, the worker and onBackPressed, so only one send runs at a time and
 * Back waits until it ends; the dialog's okLister callback closes the screen.
 */
package au.jallemex.customer.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.dialog.General_dialog;
import au.jallemex.app.interfaces.DialogAction;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonSyntaxException;
import com.joanzapata.iconify.widget.IconTextView;
import com.rsvp.app.R;

import okhttp3.FormBody;

public class CustomerSendEmailActivity extends CustomerBaseActivity implements DialogAction {

    LinearLayout llTo, llBodySendEmail;

    SharedPreferences preferences;
    EditText etCc, etSubject, etBody;
    /**
     * Filled from the intent extras in onCreate and sent unchanged with the form.
     */
    String email, access_token;
    /**
     * Taken from the intent; it falls back to 0 when the extra is absent.
     */
    int customer_id;

    Toolbar myToolbar;
    TextView txtTo, txtTitle;
    ProgressBar pb_save;
    /**
     * True from the send tap until the worker thread ends. It blocks a second send and makes Back
     * show a wait message.
     */
    boolean isSend = false;
    TextView tv_send_email;
    IconTextView ta_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_send_email);
        etCc = (EditText) findViewById(R.id.edtCc);
        etSubject = (EditText) findViewById(R.id.edtSubject);
        etBody = (EditText) findViewById(R.id.edtBody);
        llBodySendEmail = findViewById(R.id.llBodySendEmail);
        myToolbar = findViewById(R.id.my_toolbar);
        llTo = (LinearLayout) findViewById(R.id.llTo);
        llBodySendEmail = findViewById(R.id.llBodySendEmail);
        txtTo = (TextView) findViewById(R.id.txtTo);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        pb_save = findViewById(R.id.pb_save);
        ta_back = findViewById(R.id.ta_back);
        tv_send_email = findViewById(R.id.tv_send_email);
        if (getIntent() != null) {
            try {
                email = getIntent().getStringExtra("email");
                access_token = getIntent().getStringExtra("access_token");
                customer_id = getIntent().getIntExtra("customer_id", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setSupportActionBar(myToolbar);
        preferences = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE);

        // Uses the generic company string when no name has been stored.
        String company_name = preferences.getString("company_name", getString(R.string.company));
        txtTo.setText(company_name);

        txtTitle.setText(R.string.send_email_);
        ta_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomerSendEmailActivity.this.onBackPressed();
            }
        });

        tv_send_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty body is rejected with a field error; whitespace alone passes, because
                // the text is not trimmed. A tap while a send is running does nothing.
                if (etBody.getText().toString().equalsIgnoreCase("")) {
                    etBody.setError(getResources().getString(R.string.this_filed_cant_be_empty));
                } else if (!isSend) {
                    // Set on the UI thread before the worker starts, so a quick second tap cannot
                    // start another send.
                    isSend = true;
                    sendEmail();
                }
            }
        });

        llBodySendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideMyKeyboard(view);
            }
        });
    }

    public void sendEmail() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The progress ring and button state change when the worker starts;
                // changeSubmitButtonState posts its change to the UI thread.
                MsgWrapper.showRingProgress(pb_save, tv_send_email);
                changeSubmitButtonState(false);
                isSend = true;
                try {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    // Subject and body both pass through Utils.fixRequestObjects. The body is
                    // first turned into HTML with Html.toHtml, so styled text from the EditText is
                    // kept as markup.
                    formBuilder.add("subject", "" + Utils.fixRequestObjects(etSubject.getText().toString()));
                    formBuilder.add("body", "" + Utils.fixRequestObjects(Html.toHtml(etBody.getText())));
                    formBuilder.add("email", email);
                    formBuilder.add("access_token", access_token);
                    formBuilder.add("customer_id", "" + customer_id);
                    formBuilder.add("user_role", "customer");
                    MsgResponse response = RequestWrapper.sendEmailToCompany(formBuilder);
                    MsgWrapper.dismissRingProgress(pb_save, tv_send_email);
                    // A null response, or one without the authorization field, shows nothing; the
                    // button is still re-enabled below.
                    if (response != null && response.getAuthrezed() != null) {
                        String msg = response.getMsg().trim();
                        // Success is detected by comparing the trimmed server message with the
                        // app's sent_successfully string, ignoring case, so the server text must
                        // match that resource. Any other message goes to the plain dialog.
                        if (msg.equalsIgnoreCase(getString(R.string.sent_successfully))) {
                            showSuccessMessage(response.getMsg());
                        } else {
                            showMessage(response.getMsg());
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // Parse failures and any other exception are handled the same way: the button
                    // is re-enabled, progress is hidden and the generic server-error message is
                    // shown.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    changeSubmitButtonState(true);
                    MsgWrapper.dismissRingProgress(pb_save, tv_send_email);
                    showMsg();
                } catch (Exception e) {
                    changeSubmitButtonState(true);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    MsgWrapper.dismissRingProgress(pb_save, tv_send_email);
                    showMsg();
                }
                // Runs after success and failure alike, so the button comes back and Back is
                // allowed again once the request ends.
                changeSubmitButtonState(true);
                isSend = false;
            }
        }).start();
    }

    public void showMsg() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgWrapper.dismissRingProgress(pb_save, tv_send_email);
                    MsgWrapper.MsgWrongFromServer();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the server message in General_dialog under the tag checkout, marked as coming from the
     * email screen.
     */
    public void showMessage(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSendEmail", true);
                    bundle.putString("message", msg);
                    General_dialog dialog = new General_dialog();
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "checkout");
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    public void showSuccessMessage(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same as showMessage, except the success variant also sets isSuccess to true.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSendEmail", true);
                    bundle.putBoolean("isSuccess", true);
                    bundle.putString("message", msg);
                    General_dialog dialog = new General_dialog();
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "checkout");
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Safe to call from any thread; the enabled state is always applied on the UI thread.
     */
    private void changeSubmitButtonState(final boolean isEnable) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_send_email.setEnabled(isEnable);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * DialogAction callback; it closes the screen.
     */
    @Override
    public void okLister() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // While a send is running, Back shows a please-wait snackbar and stays on the screen.
        // Otherwise the activity finishes.
        if (isSend) {
            Snackbar.make(tv_send_email, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }
}
