/*
 * Checks the sign-up form on the UI thread, then signs up on a worker thread. When the first
 * reply's isVerify_numbers is set, the typed mobile goes to verifyNumbers. If a full number comes
 * back, the form is sent again with that number in place of the typed one. A reply with a result
 * goes back to the caller. A reply without one shows its message, and no reply at all leaves the
 * screen unchanged.
 */
package au.jallemex.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.customer.CustomerSignUpResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

import org.json.JSONArray;

import okhttp3.FormBody;

/**
 * A new customer account (from the categories' and services' drawers and the booking-number
 * home): the form, prefilled from the extras firstName, lastName, mobile and email, signs up with
 * signUpCustomer, verifying the mobile first when the reply asks for it, and returns result 1
 * with customerSignUpResponse. A refusal (a taken email) shows the server's message.
 */
public class CreateAccountActivity extends CustomerBaseActivity {
    private EditText ed_first_name, ed_last_name, ed_mobile, ed_email, ed_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_create_account);
        ed_first_name = findViewById(R.id.ed_first_name);
        ed_last_name = findViewById(R.id.ed_last_name);
        ed_mobile = findViewById(R.id.ed_mobile);
        ed_email = findViewById(R.id.ed_email);
        ed_password = findViewById(R.id.ed_password);
        ed_first_name.setText(getIntent().getStringExtra("firstName"));
        ed_last_name.setText(getIntent().getStringExtra("lastName"));
        ed_mobile.setText(getIntent().getStringExtra("mobile"));
        ed_email.setText(getIntent().getStringExtra("email"));
        findViewById(R.id.tv_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as the last one resumed, in the application's shared field.
        MainApplication.sLastActivity = this;
    }

    private void signUp() {
        boolean valid = true;
        // Every required field is checked rather than stopping at the first empty one, so all the
        // errors show at once; the last name may stay empty.
        for (EditText required : new EditText[]{ed_first_name, ed_mobile, ed_password}) {
            if (required.getText().toString().trim().isEmpty()) {
                required.setError(getString(R.string.required));
                valid = false;
            }
        }
        // The email must pass isValidEmail whatever the other fields hold.
        if (!CustomerUtils.isValidEmail(ed_email.getText().toString().trim())) {
            ed_email.setError(getString(R.string.invalid_email_address));
            valid = false;
        }
        // Nothing is sent while any field shows an error.
        if (!valid)
            return;
        // The mobile is read once here and reused for the verification request.
        final String mobile = ed_mobile.getText().toString().trim();
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomerSignUpResponse response = RequestWrapper.signUpCustomer(form(mobile));
                if (response != null && response.isVerify_numbers()) {
                    // The server wants the mobile in full: it is verified and sent again.
                    MsgResponse numbers = RequestWrapper.verifyNumbers(new JSONArray().put(mobile));
                    // Only the first full number is used. If there is none, the first reply
                    // stands, and its message is shown when it has no result.
                    if (numbers != null && numbers.getFull_numbers() != null && !numbers.getFull_numbers().isEmpty())
                        response = RequestWrapper.signUpCustomer(form(numbers.getFull_numbers().get(0)));
                }
                // A non-null result marks success; any other reply from the server falls through
                // to its message.
                if (response != null && response.getResult() != null) {
                    Intent data = new Intent();
                    data.putExtra("customerSignUpResponse", response);
                    setResult(1, data);
                    finish();
                } else if (response != null) {
                    MsgWrapper.MsgShowValidationDialog(response.getMsg());
                }
            }
        }).start();
    }

    /**
     * A fresh form is built each time so the second attempt can carry a different mobile. Every
     * field is trimmed except the password, which is sent as typed.
     */
    private FormBody.Builder form(String mobile) {
        return new FormBody.Builder()
                .add("first_name", ed_first_name.getText().toString().trim())
                .add("last_name", ed_last_name.getText().toString().trim())
                .add("mobile", mobile)
                .add("email", ed_email.getText().toString().trim())
                .add("password", ed_password.getText().toString());
    }
}
