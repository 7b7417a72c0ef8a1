/*
 * Signs a user in with an email and a password. The button hides the keyboard, clears the old
 * password error and, when connected, calls the contractor or the customer sign-in according to
 * the intent flag. Each sign-in runs on its own thread with a ring progress over the button.
 * Success clears the task and opens the next home; a reply that fails puts its msg under the
 * password; a null reply or an exception shows a server error. The progress is dismissed after
 * every branch.
 */
package au.jallemex.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.LoginResponse;
import au.jallemex.app.api.respone.customer.CustomerLoginResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.User;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;
import au.jallemex.office.activity.OfficeUserActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import okhttp3.FormBody;

/**
 * Sign-in by account with an email and a password. A customer goes on to the customer home
 * (MenuItemsActivity); a wrong email or password shows the server's message under the password.
 * Opened with the extra switchFromCustomerToContractor, the same screen signs in a contractor.
 */
public class LoginActivity extends CustomerBaseActivity {

    /**
     * These views are looked up once in onCreate; the sign-in threads capture them.
     */
    EditText ed_email, ed_password;
    TextView btn_login;
    ProgressBar pb_login;
    TextInputLayout tin_password;
    /**
     * Chooses the sign-in path on each click of the button.
     */
    boolean switchFromCustomerToContractor;
    /**
     * The user_type that sends a contractor sign-in to the office screen.
     */
    private static final String OFFICE_USER = "office";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_login);
        ed_email = findViewById(R.id.ed_email);
        ed_password = findViewById(R.id.ed_password);
        btn_login = findViewById(R.id.btn_login);
        pb_login = findViewById(R.id.pb_login);
        tin_password = findViewById(R.id.tin_password);
        // Is false when the extra is absent, which makes this a customer sign-in.
        switchFromCustomerToContractor = getIntent().getBooleanExtra("switchFromCustomerToContractor", false);
        if (switchFromCustomerToContractor) {
            // The drawer's switch to working mode forwards the universal login's email and password.
            ed_email.setText(getIntent().getStringExtra("email"));
            ed_password.setText(getIntent().getStringExtra("password"));
        }

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only closes this screen and makes no sign-in call.
                finish();
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomerUtils.hideMyKeyboard(btn_login);
                // Clears the error from an earlier attempt before a new one starts.
                tin_password.setErrorEnabled(false);
                if (!MainApplication.isConnected) {
                    MsgWrapper.MsgNoInternetConnection();
                } else if (switchFromCustomerToContractor) {
                    // The email is trimmed but the password is sent as typed, so its spaces count.
                    loginContractor(ed_email.getText().toString().trim(), ed_password.getText().toString());
                } else {
                    loginCustomer(ed_email.getText().toString().trim(), ed_password.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as the last one resumed, on every resume.
        MainApplication.sLastActivity = this;
    }

    /**
     * A contractor goes on to HelloActivity, which pulls the lookup tables and opens the
     * dashboard; an office user goes on to the office screen. A wrong email or password shows the
     * server's message under the password.
     */
    private void loginContractor(final String email, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The progress helpers are called from the worker thread itself.
                MsgWrapper.showRingProgress(pb_login, btn_login);
                try {
                    // Sends the device UDID and the company id, parsed as an int; a non-numeric
                    // COMPANY_ID throws, is caught below and shows as a server error.
                    final LoginResponse response = RequestWrapper.getLogin(email, password, Utils.getUDID(LoginActivity.this),
                            Integer.parseInt(Constants.COMPANY_ID), "contractor");
                    if (response != null && response.getUser() != null) {
                        User user = response.getUser();
                        // The user is stored before it becomes the app's signed-in user.
                        user.save();
                        MainApplication.setLoginUser(user);
                        // OFFICE_USER.equals(...) lets a null user_type fall through to
                        // HelloActivity.
                        Intent intent = new Intent(LoginActivity.this, OFFICE_USER.equals(user.getUser_type())
                                ? OfficeUserActivity.class : HelloActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes the sign-in screen and those
                        // below it, so back does not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else if (response != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tin_password.setErrorEnabled(true);
                                tin_password.setError(response.getMsg());
                            }
                        });
                    } else {
                        MsgWrapper.MsgServerErrors();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    MsgWrapper.MsgServerErrors();
                }
                // Runs after every branch, including success after finish().
                MsgWrapper.dismissRingProgress(pb_login, btn_login);
            }
        }).start();
    }

    private void loginCustomer(final String email, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MsgWrapper.showRingProgress(pb_login, btn_login);
                try {
                    FormBody.Builder body = new FormBody.Builder()
                            .add("email", email)
                            .add("password", password);
                    // Gson returns null for an empty reply, which leads to the server-error
                    // branch, and throws on malformed JSON, which the catch below handles.
                    String responseString = RequestWrapper.loginCustomer(body);
                    final CustomerLoginResponse response = MainApplication.gson.fromJson(responseString, CustomerLoginResponse.class);
                    // getAuthrezed() is a Boolean, so it is checked for null before unboxing;
                    // success needs a true flag and a result object.
                    if (response != null && response.getAuthrezed() != null && response.getAuthrezed() && response.getResultObject() != null) {
                        // The settings and the signed-in flag are stored before the token is
                        // copied into memory for later requests.
                        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerSetting(LoginActivity.this, response.getResultObject());
                        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerLogin(LoginActivity.this, true, false);
                        CustomerUtils.accessToken = response.getResultObject().getAccess_token();
                        // A customer who is also a fieldworker keeps the sign-in for the drawer's
                        // switch to working mode.
                        if (response.getResultObject().isUniversal_login())
                            getSharedPreferences("universal_login_data", MODE_PRIVATE).edit()
                                    .putString("username", email).putString("password", password).apply();
                        // CLEAR_TASK makes the customer home the only screen left in the task.
                        Intent intent = new Intent(LoginActivity.this, MenuItemsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else if (response != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tin_password.setErrorEnabled(true);
                                tin_password.setError(response.getMsg());
                            }
                        });
                    } else {
                        MsgWrapper.MsgServerErrors();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    MsgWrapper.MsgServerErrors();
                }
                MsgWrapper.dismissRingProgress(pb_login, btn_login);
            }
        }).start();
    }
}
