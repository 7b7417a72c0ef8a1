/*
 * Runs a customer login screen that takes a contact value and a booking number and prefills them
 * either from saved values or from the launching intent. The login button is enabled only while
 * both fields hold text; tapping it starts a background thread that sends both values, parses the
 * JSON reply and, if the customer is authorised, stores the session, company data and remember-me
 * values. When the reply has at least one booking, it then opens the booking menu for that
 * booking's customer. Failures are reported on the booking-number input layout through
 * runOnUiThread, since the request runs off the main thread.
 */
package au.jallemex.customer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.widget.IconTextView;
import com.rsvp.app.R;

import java.util.ArrayList;

/**
 * Login activity that reads its fields in onCreate, in the watchers and in the login thread, so
 * all of them share the view references held below.
 */
public class LoginWithBookingNumber extends CustomerBaseActivity {

    /**
     * The contact field's text is sent as the customer contact and is stored under the
     * "customer_email" key when remember-me is checked.
     */
    EditText ed_phone_num, ed_booking_num;
    TextView btn_login;
    ProgressBar pb_login;
    /**
     * These start as "", but getStringExtra returns null when an extra is absent, which is why
     * onCreate checks both for null before showing them.
     */
    String bokNo = "", email = "";
    TextInputLayout tin_booking_number;
    CheckBox cbRememberMe;
    /**
     * Opened in onCreate; read there only in the from_login case and written or cleared by the
     * login thread after a successful reply.
     */
    private SharedPreferences preferences;
    /**
     * Selects whether the saved preference values or the intent extras fill the two fields.
     */
    private boolean is_from_login = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_login_with_booking_number);
        ed_phone_num = findViewById(R.id.ed_phone_num);
        ed_booking_num = findViewById(R.id.ed_booking_num);
        btn_login = findViewById(R.id.btn_login);
        TextView tv_forget_password = findViewById(R.id.tv_forget_password);
        IconTextView btn_back = findViewById(R.id.tv_back);

        tin_booking_number = findViewById(R.id.tin_booking_number);
        pb_login = findViewById(R.id.pb_login);
        cbRememberMe = findViewById(R.id.remember_me);

        Intent intent = getIntent();
        if (intent != null) {
            bokNo = intent.getStringExtra("bokNo");
            email = intent.getStringExtra("email");
            is_from_login = intent.getBooleanExtra("from_login", false);
        }
        // Mode 0 is Context.MODE_PRIVATE; the same file name holds both remember-me keys.
        preferences = getSharedPreferences("customer_login_by_booking", 0);

        // Saved values default to "", so in this branch the fields never receive null.
        if (is_from_login) {
            email = preferences.getString("customer_email", "");
            bokNo = preferences.getString("customer_booking_num", "");
            ed_phone_num.setText(email);
            ed_booking_num.setText(bokNo);
            cbRememberMe.setChecked(true);
        } else {
            // Extras that were not supplied come back as null and are shown as empty text instead.
            if (email != null) {
                ed_phone_num.setText(email);
            } else {
                ed_phone_num.setText("");
            }
            if (bokNo != null) {
                ed_booking_num.setText(bokNo);
            } else {
                ed_booking_num.setText("");
            }
            // Remember-me starts checked on both paths, so a successful login saves the entered
            // values unless the user unticks it.
            cbRememberMe.setChecked(true);
        }

        tv_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The link is disabled while the dialog call runs and enabled again as soon as
                    // that call returns.
                    tv_forget_password.setEnabled(false);

                    if (MainApplication.isConnected) {
                        CustomerProfileActivity.changePasswordDialog(LoginWithBookingNumber.this, null, view);
                    } else {
                        MsgWrapper.MsgNoInternetConnection();
                    }

                    tv_forget_password.setEnabled(true);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    btn_login.setEnabled(false);
                    CustomerUtils.hideMyKeyboard(btn_login);
                    // Booking state is reset before every attempt, including attempts stopped by
                    // the connection check.
                    CustomerUtils.resetBooking();
                    if (MainApplication.isConnected) {
                        // The contact is trimmed but the booking number is sent exactly as typed;
                        // the same difference applies when the values are stored after login.
                        String s = ed_phone_num.getText().toString().trim();
                        String p = ed_booking_num.getText().toString();
                        // loginCustomer only starts a thread and returns, so the button is enabled
                        // again below while the request may still be running.
                        loginCustomer(s,p);
                    } else {
                        MsgWrapper.MsgNoInternetConnection();
                    }

                    btn_login.setEnabled(true);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // isEmpty and equals("") test the same condition on trimmed text; for example, a
        // from_login start with nothing saved fills both fields with "" and leaves the button
        // disabled.
        if(ed_phone_num.getText().toString().trim().isEmpty() ||
                ed_phone_num.getText().toString().trim().equals("") ||
                ed_booking_num.getText().toString().trim().isEmpty() ||
                ed_booking_num.getText().toString().trim().equals(""))
        {
            btn_login.setEnabled(false);
        } else {
            btn_login.setEnabled(true);
        }

        // Each watcher is given its own field so afterTextChanged can tell which one changed.
        ed_phone_num.addTextChangedListener(new GenericTextWatcher(ed_phone_num));
        ed_booking_num.addTextChangedListener(new GenericTextWatcher(ed_booking_num));
    }

    /**
     * Keeps the login button state in step with both fields after every edit.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Both cases apply the same rule: enabled only when neither field is empty. Unlike the
            // check in onCreate, length here is untrimmed, so a field holding "  " (length 2)
            // counts as filled.
            switch (view.getId()) {
                case R.id.ed_phone_num:
                    if (ed_phone_num.getText().toString().length() <= 0) {
                        btn_login.setEnabled(false);
                    } else if (ed_booking_num.getText().toString().length() <= 0) {
                        btn_login.setEnabled(false);
                    } else btn_login.setEnabled(true);
                    break;
                case R.id.ed_booking_num:
                    if (ed_booking_num.getText().toString().length() <= 0) {
                        btn_login.setEnabled(false);
                    } else if (ed_phone_num.getText().toString().length() <= 0) {
                        btn_login.setEnabled(false);
                    } else btn_login.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Sends the credentials on a new thread and acts on the reply; every outcome ends with the
     * ring progress dismissed.
     */
    private void loginCustomer(String customer_contact, String booking_num) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Progress is shown before the network call so it covers the whole request.
                MsgWrapper.showRingProgress(pb_login, btn_login);
                try {
                    String responseString = RequestWrapper.getCustomerLoginReturnStringResponce(customer_contact, booking_num);

                    GetAllBookingResponse response = null;
                    try {
                        // A reply that cannot be parsed leaves response null, which leads to the
                        // try-again-later error rather than the details-don't-match error.
                        response = MainApplication.gson.fromJson(responseString, GetAllBookingResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (response != null) {
                        if (response.getAuthrezed()) {
                            SharedPreferences.Editor editor = preferences.edit();
                            // When remember-me is checked, the trimmed contact and the raw booking
                            // number are saved; when unchecked, clear() empties the whole
                            // preference file, removing both keys.
                            if (cbRememberMe.isChecked()) {
                                editor.putString("customer_email", ed_phone_num.getText().toString().trim());
                                editor.putString("customer_booking_num", ed_booking_num.getText().toString());
                                editor.apply();
                            } else {
                                editor.clear();
                                editor.apply();
                            }

                            // The token is kept in a static field of CustomerUtils and is also
                            // passed into the stored company info below.
                            CustomerUtils.accessToken = response.getAccessToken();
                            String vat_name = response.getVatName();
                            double vat_amount = response.getVatValue();
                            String currency_symbol = response.getCurrency_symbol();
                            String currency_acronym = response.getCurrency_acronym();
                            String date_format = response.getDateTime_format().getDate_format();
                            String time_format = response.getDateTime_format().getTime_format();
                            String publicKey = response.getPublicAPIKey();
                            String google_maps_api_key_for_mobile = response.getGoogle_maps_api_key_for_mobile();
                            String send_fieldworker_location_every = response.getSend_fieldworker_location_every();
                            String send_fieldworker_location_time_unit = response.getSend_fieldworker_location_time_unit();
                            String loginId = response.getApiLoginId();
                            String payment_gateway = response.getPayment_gateway();
                            int gateway_payment_id = response.getGateway_payment_id();
                            int isFirstTimeOfferEnable = response.getIsFirstTimeOfferEnable();
                            int isPromoCodeEnable = response.getIsPromoCodeEnable();
                            // The user's own time zone is preferred; for example, a null or ""
                            // user zone falls back to the zone in the reply's date-time format.
                            String user_timezone = "";
                            if (response.getUser_timezone() != null && !response.getUser_timezone().equalsIgnoreCase("")) {
                                user_timezone = response.getUser_timezone();
                            } else {
                                user_timezone = response.getDateTime_format().getTime_zone();
                            }

                            String logo = response.getCompany_logo();
                            String name = response.getCompany_name();
                            String mobile = response.getCompany_mobile1();
                            String phone = response.getCompany_phone1();
                            String companyEmail = response.getCompany_email();
                            double first_time_offer = response.getFirst_time_offer();
                            boolean enable_twilio_account = response.isUse_twilio_account_customer();
                            boolean is_inclusive_tax = response.isInclude_tax();
                            int company_id = response.getCompany_id();
                            String companyBusinessType = response.getBusiness_type();
                            boolean showContractorName = response.isShow_contractor_name();
                            boolean isCancellationTimeRequired = response.isAllow_minimum_time_required_before_cancelation();
                            String cancellationTime = response.getMin_time_required_for_cancelation();
                            String cancel_msg_from_company = response.getCancel_text_for_customer();

                            // The default time zone changes only when some non-empty zone was
                            // found in either source.
                            if (!user_timezone.equalsIgnoreCase("")) {
                                MainApplication.setDefaultTimeZoneFromUser(user_timezone);
                            }

                            // Company details and company settings are stored before the login
                            // flag, so they are already saved when the flag is written.
                            CustomerSharedPreferenceConstant.setSharedPreferenceCompanyInfo(LoginWithBookingNumber.this, CustomerUtils.accessToken, logo, name, mobile, phone, companyEmail, enable_twilio_account, company_id, is_inclusive_tax, companyBusinessType);
                            CustomerSharedPreferenceConstant.setSharedPreferenceCompanySetting(LoginWithBookingNumber.this, currency_symbol, currency_acronym, vat_name, (float) vat_amount, (float) first_time_offer, publicKey, loginId, payment_gateway, gateway_payment_id, date_format, time_format, user_timezone, isFirstTimeOfferEnable, isPromoCodeEnable, google_maps_api_key_for_mobile, send_fieldworker_location_every, send_fieldworker_location_time_unit, showContractorName, isCancellationTimeRequired, cancellationTime, cancel_msg_from_company);

                            CustomerSharedPreferenceConstant.setSharedPreferenceCustomerLogin(LoginWithBookingNumber.this, false, true);
                            CustomerUtils.newBooking.setIs_guest_user(false);
                            Constants.setCompanyName();
                            MainApplication.retrieveTwilioAccessTokenAndRegisterForReceivingCalls();

                            // Only the first booking's customer is used; with an empty list no
                            // screen is opened, but the error below is still cleared.
                            ArrayList<Booking> bookings = response.getResultAllBookingObject().getBookings();
                            if (bookings.size() > 0) {
                                Booking booking = bookings.get(0);
                                CustomerSharedPreferenceConstant.setSharedPreferenceCustomerFirstTimeOffer(LoginWithBookingNumber.this, booking.getCustomer().isFirst_time_offer());
                                CustomerSharedPreferenceConstant.setSharedPreferenceCustomerId(LoginWithBookingNumber.this, booking.getCustomer().getId());
                                CustomerSharedPreferenceConstant.setSharedPreferenceCustomerEmail(LoginWithBookingNumber.this, booking.getCustomer().getEmail1());
                                CustomerSharedPreferenceConstant.setSharedPreferenceCustomerAvatar(LoginWithBookingNumber.this, booking.getCustomer().getCustomer_avatar());

                                Intent intent = new Intent(LoginWithBookingNumber.this, MenuItemsAsBookingActivity.class);
                                // Above Android M the new task and clear task flags clear the back
                                // stack for the menu screen; on M and below finishAffinity is
                                // called after startActivity to close this task's activities
                                // instead.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("customer", booking.getCustomer());
                                // The raw reply string is passed along so the next screen receives
                                // the full booking data without another request.
                                intent.putExtra("bookingString", responseString);
                                startActivity(intent);
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
                                    finishAffinity();
                            }
                            // Clears any earlier error message once an authorised reply has been
                            // handled.
                            setError(false);
                        } else {
                            // Not authorised: progress is removed and the details-don't-match
                            // message is shown on the booking-number field.
                            MsgWrapper.dismissRingProgress(pb_login, btn_login);
                            setError(true);
                        }
                    } else {
                        // No parsed reply: the field shows the try-again-later message instead.
                        MsgWrapper.dismissRingProgress(pb_login, btn_login);
                        setErrorServerError(true);
                    }
                } catch (Exception e) {
                    // Any exception from the request or from the storing steps is recorded in
                    // Crashlytics and reported with the generic server-error message.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    MsgWrapper.dismissRingProgress(pb_login, btn_login);
                    MsgWrapper.MsgServerErrors();
                }
                // Runs after every path, so on the failure branches above the progress is
                // dismissed a second time.
                MsgWrapper.dismissRingProgress(pb_login, btn_login);
            }
        }).start();
    }

    /**
     * Shows or clears the try-again-later error on the booking-number layout; the work is posted
     * with runOnUiThread because the caller is the login thread.
     */
    private void setErrorServerError(boolean showError) {
        try {

            if (showError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tin_booking_number.setErrorEnabled(true);
                            tin_booking_number.setError(getString(R.string.try_again_later));
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tin_booking_number.setErrorEnabled(false);
                    }
                });
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same structure as setErrorServerError but with the details-don't-match message; passing
     * false clears the error after a successful login.
     */
    private void setError(boolean showError) {
        try {

            if (showError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tin_booking_number.setErrorEnabled(true);
                            tin_booking_number.setError(getString(R.string.log_in_details_dont_match));
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tin_booking_number.setErrorEnabled(false);
                    }
                });
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
