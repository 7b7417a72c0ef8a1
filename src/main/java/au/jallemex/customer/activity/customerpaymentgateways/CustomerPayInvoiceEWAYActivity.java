/*
 * Takes card details for a booking's outstanding balance, charges the card through the eWAY Rapid
 * SDK, and then records the payment on the app's own server. onCreate reads the booking, promo
 * code and public key from the launching intent, works out the balance due and shows it in a
 * read-only amount field, then wires up the listeners. On submit, collectData copies the form into
 * string fields, checkData validates the views, and HttpAsyncTask encrypts the card number and CVN
 * and submits a purchase. On a gateway success it passes the returned access code to
 * sendAddPaymentData, whose message onPostExecute shows in a dialog. Side paths save the card,
 * fetch terms and conditions, and fill card fields from a camera scan.
 */
package au.jallemex.customer.activity.customerpaymentgateways;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.db.table.Payments;
import au.jallemex.app.dialog.General_dialog;
import au.jallemex.app.interfaces.DialogAction;
import au.jallemex.customer.activity.CustomerBaseActivity;
import au.jallemex.customer.dialog.PaymentTermsAndConditionDialog;
import au.jallemex.customer.response.CustomerTermsAndConditionsResponse;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import cards.pay.paycardsrecognizer.sdk.Card;
import cards.pay.paycardsrecognizer.sdk.ScanCardIntent;

import com.eway.payment.sdk.data.beans.Address;
import com.eway.payment.sdk.data.beans.CardDetails;
import com.eway.payment.sdk.data.beans.NVPair;
import com.eway.payment.sdk.data.beans.Payment;
import com.eway.payment.sdk.data.beans.Transaction;
import com.eway.payment.sdk.data.beans.TransactionType;
import com.eway.payment.sdk.data.entities.EncryptItemsResponse;
import com.eway.payment.sdk.data.entities.RapidConfigurationException;
import com.eway.payment.sdk.data.entities.SubmitPayResponse;
import com.eway.payment.sdk.presentation.RapidAPI;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.FormBody;

/**
 * Field values set in onCreate and collectData are read later by the background task, so they must
 * be in place before HttpAsyncTask starts. The DialogAction callback okLister closes the screen.
 */
public class CustomerPayInvoiceEWAYActivity extends CustomerBaseActivity implements DialogAction {

    /**
     * Comes from the launching intent. onCreate takes the invoice and customer from it, and its
     * quote, paid amount and invoice payments give the balance due.
     */
    private Booking booking;
    private Customer customer;
    /**
     * Set on RapidAPI's static configuration in onCreate, before any encryption or submission
     * call.
     */
    private String publicAPIKey;
    private Invoice invoice;
    /**
     * The discount is subtracted from the balance only when this code is non-blank. The same
     * non-blank test decides whether the code is sent with the payment and stored after a
     * successful one.
     */
    private String promo_code;
    private double promo_discount;
    private String TAG = CustomerPayInvoiceEWAYActivity.class.getSimpleName();
    /**
     * A snapshot of the form that collectData takes on each submit. The background task reads
     * these strings rather than the views. cardNumber, CVN, cardName and paymentAmount become "0"
     * when their field is empty.
     */
    String cardNumber, CVN, cardName, expMonth, expYear, comment, paymentAmount;
    private TextInputEditText edCardName, edCardNumber;
    private TextInputEditText edCvn;
    private TextInputEditText ed_expiry_month, ed_expiry_year;
    private TextView edComment;
    private TextInputLayout til_card_name, til_card_number;
    private TextView tv_error_expDate_exMonth_cvn, tv_error_cvn;
    LinearLayout activityTakePayment;
    TextView tvSubmit, tvWhatsThis, tvCurrency, tvHelperActivity, tvAmountError;
    private EditText tvAmount;
    /**
     * The amount still owed, rounded in onCreate. checkAmount refuses any entered amount above it.
     */
    private double balanceDue = 0;
    /**
     * The sum of the amounts of the invoice payments that are not yet approved. It starts at zero
     * and is added to once, in onCreate.
     */
    private double unApprove = 0;
    private CheckBox s_save_card;
    /**
     * Mirrors the save-card checkbox. When true, doInBackground also sends the encrypted card to
     * be stored before it submits the payment.
     */
    private boolean is_save_card;
    Toolbar myToolbar;
    TextView txtTitle;
    private String currency_symbol;
    TextView taBack;
    CheckBox checkbox_agree_payment;
    private ProgressBar pb_payment_terms;
    TextView tv_terms;
    /**
     * Set by the agreement checkbox. checkData refuses to submit while this is false, whatever the
     * other fields hold.
     */
    boolean termsAgreed = false;
    TextView tv_add_payment;
    private ProgressBar pb_submit;
    private TextView tv_submit;
    TextView tv_scan_card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_payment);
        // Any exception while reading the extras, such as a missing booking, is caught and
        // printed. The fields after the failing line stay unset.
        if (getIntent() != null) {
            try {
                publicAPIKey = getIntent().getStringExtra("publicAPIKey");
                promo_code = getIntent().getStringExtra("promo_code");
                promo_discount = getIntent().getDoubleExtra("promo_discount", 0);
                booking = getIntent().getParcelableExtra("booking");
                invoice = booking.getInvoices();
                customer = booking.getCustomer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Read from the "CUSTOMER_SETTING" preferences. It falls back to an empty string when no
        // symbol was stored.
        currency_symbol = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("currency_symbol", "");
        myToolbar = findViewById(R.id.my_toolbar);

        tvAmount = findViewById(R.id.tv_amount);
        tvAmountError = findViewById(R.id.activity_take_payment_tvAmountError);
        tvHelperActivity = findViewById(R.id.tv_helper_activity_take_payment);
        edCardName = findViewById(R.id.ed_card_name);
        edCardNumber = findViewById(R.id.ed_card_number);
        til_card_name = findViewById(R.id.til_card_name);
        til_card_number = findViewById(R.id.til_card_number);
        tv_error_expDate_exMonth_cvn = findViewById(R.id.tv_error_expDate_exMonth_cvn);
        tv_error_cvn = findViewById(R.id.tv_error_cvn);
        ed_expiry_month = findViewById(R.id.ed_expiry_month);
        ed_expiry_year = findViewById(R.id.ed_expiry_year);
        edCvn = findViewById(R.id.ed_cvn);
        tvWhatsThis = findViewById(R.id.tv_whats_this);
        edComment = findViewById(R.id.ed_comment);
        activityTakePayment = findViewById(R.id.activity_take_payment);
        tvCurrency = findViewById(R.id.tv_currency_activity_take_payment);
        tv_add_payment = findViewById(R.id.tv_add_payment_activity_take_payment);
        pb_submit = findViewById(R.id.pb_submit);
        tv_submit = findViewById(R.id.tv_submit_activity_take_payment);
        s_save_card = findViewById(R.id.s_save_card);
        txtTitle = findViewById(R.id.txtTitle);
        tvSubmit = findViewById(R.id.actionbar_add_refund_tvRefund);
        taBack = findViewById(R.id.ta_back);
        pb_payment_terms = findViewById(R.id.pb_payment_terms);
        tv_terms = findViewById(R.id.tv_terms);
        checkbox_agree_payment = findViewById(R.id.checkbox_agree_payment);
        tv_scan_card = findViewById(R.id.tv_scan_card);


        // The sentence is built in two parts. Only the terms-and-conditions part gets the colour
        // span, across its whole length, so it stands out. The click listener set later covers the
        // whole TextView, not just the coloured part.
        String text = getString(R.string.i_agree_payment) + " " + getString(R.string.app_name) + " ";
        String text1 = getString(R.string.terms_and_conditions);

        SpannableStringBuilder termsPaymentStr = new SpannableStringBuilder();
        SpannableString termsPaymentSpannableString = new SpannableString(text1);
        int colorBlueDark = 0xFF15AEEF;
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorBlueDark);
        termsPaymentSpannableString.setSpan(foregroundColorSpan, 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsPaymentStr.append(text);
        termsPaymentStr.append(termsPaymentSpannableString);
        tv_terms.setText(termsPaymentStr, TextView.BufferType.SPANNABLE);


        setSupportActionBar(myToolbar);
        // The amount is shown but can't be edited. The field is disabled and input type 0 asks for
        // no keyboard. The value is always the computed balance.
        tvAmount.setEnabled(false);
        tvAmount.setInputType(0);

        // Each field gets its own GenericTextWatcher. The watcher switches on its view's id to
        // decide which error message to refresh as the user types.
        edCardNumber.addTextChangedListener(new GenericTextWatcher(edCardNumber));
        edCardName.addTextChangedListener(new GenericTextWatcher(edCardName));
        ed_expiry_year.addTextChangedListener(new GenericTextWatcher(ed_expiry_year));
        ed_expiry_month.addTextChangedListener(new GenericTextWatcher(ed_expiry_month));
        edCvn.addTextChangedListener(new GenericTextWatcher(edCvn));
        txtTitle.setText(getResources().getString(R.string.pay_now));
        tvSubmit.setText(getResources().getString(R.string.submit));
        // The toolbar's submit text is hidden. Payments are submitted from tv_submit, whose label
        // the save-card checkbox changes.
        tvSubmit.setVisibility(View.GONE);
        tvHelperActivity.setText(R.string.customer_payment_amount);

        tv_add_payment.setVisibility(View.GONE);
        s_save_card.setVisibility(View.VISIBLE);

        // Toggling the checkbox both records the choice for the background task and relabels the
        // submit button. That way the user sees that submitting will also save the card.
        s_save_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                is_save_card = b;
                if (b) {
                    tv_submit.setText(R.string.save_submit);
                } else {
                    tv_submit.setText(R.string.submit);
                }
            }
        });


        // The invoice's payments are copied into a new list so that a null list acts as an empty
        // one. Each payment not yet approved adds its amount. For example, payments of 30
        // unapproved and 20 approved give unApprove 30.
        List<Payments> pendingPayments = new ArrayList<>();
        if (this.booking.getInvoices().getPayments() != null) {
            pendingPayments.addAll(this.booking.getInvoices().getPayments());
        }
        if (!pendingPayments.isEmpty()) {
            for (Payments payment : pendingPayments) {
                if (!payment.getIs_approved()) {
                    unApprove = unApprove + payment.getAmount();
                }
            }
        }


        if (null != promo_code && !promo_code.trim().equalsIgnoreCase("")) {
            // Unapproved payments are treated as already covering part of the quote. The promo
            // discount is subtracted only when a non-blank code was passed in. For example, quote
            // 200, paid 50, unapproved 30 and discount 20 give 100.
            balanceDue = (this.booking.getQoute() - this.booking.getPaid_amount()) - unApprove - promo_discount;
        } else
            balanceDue = (this.booking.getQoute() - this.booking.getPaid_amount()) - unApprove;

        // The balance is formatted with Utils.precision5 and parsed back, so balanceDue holds the
        // same value the field shows. Parsing and setting the currency symbol share one try. If
        // parsing fails, balanceDue keeps its unrounded value and the symbol is not set.
        String fixedPrice = Utils.precision5.format(balanceDue);
        try {
            balanceDue = Double.parseDouble(fixedPrice);
            tvCurrency.setText(CustomerUtils.fromHtml(currency_symbol));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The displayed text is the formatted string. collectData later strips commas from it
        // before it is parsed as the payment amount.
        tvAmount.setText(fixedPrice);


        // RapidAPI is configured statically here, once per screen creation. This comes before
        // encryptValues and submitPayment run in HttpAsyncTask.
        RapidAPI.setPublicAPIKey(publicAPIKey);
        RapidAPI.setRapidEndpoint("https://api.ewaypayments.com/");

        taBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The filter accepts a chunk of typed or pasted text only if all of it is letters and
        // spaces. An empty source passes, so deletions still work. Any other chunk is dropped
        // whole: pasting "Jo Ng" is kept, but "ab-c" inserts nothing.
        edCardName.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                        if (source.equals("")) {
                            return source;
                        }

                        if (source.toString().matches("[a-zA-Z ]+")) {
                            return source;
                        }

                        return "";
                    }
                }
        });

        // The spinner shows first. collectData must run before the task starts because the task
        // reads the snapshot fields, not the views. If validation fails the spinner is hidden at
        // once; otherwise onPostExecute hides it when the task ends.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgWrapper.showRingProgress(pb_submit, tv_submit);
                collectData();
                if (checkData()) {
                    new HttpAsyncTask().execute();
                } else {
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                }
            }
        });

        // Only this listener changes termsAgreed. The flag starts false, so the box must be ticked
        // on every new screen.
        checkbox_agree_payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                termsAgreed = b;
            }
        });


        // Tapping anywhere on the agreement text fetches the terms from the server and shows them
        // in a dialog.
        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTermsAndConditions();
            }
        });

        tvWhatsThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explains the security code. The dialog's positive button also clears the CVN
                // field.
                showSecurityCodeDialog();
            }
        });


        // Starts the card scanner. Request code 555 is the one onActivityResult checks before it
        // reads the scanned card.
        tv_scan_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scanCardIntent = new ScanCardIntent.Builder(CustomerPayInvoiceEWAYActivity.this).build();
                startActivityForResult(scanCardIntent, 555);
            }
        });


    }

    /**
     * Returns true only when Double.parseDouble accepts the whole string, and logs the parsed
     * value. For example, "12.5" gives true, while "" or "abc" throw NumberFormatException and
     * give false.
     */
    public boolean isDouble(String str) {
        try {
            double d = Double.parseDouble(str);
            Log.i(TAG, "" + d);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The entered amount may be any value up to and including balanceDue. A balance of 100.0
     * accepts "100.00" and refuses "100.01". Because the field is filled from the formatted
     * balance and can't be edited, the two normally match.
     */
    private boolean checkAmount() {
        if (isDouble(tvAmount.getText().toString())) {
            double value = Double.parseDouble(tvAmount.getText().toString());
            return value <= (balanceDue);
        } else {
            int value = Integer.parseInt(tvAmount.getText().toString());
            return value <= (balanceDue);
        }
    }

    /**
     * Can be called from the background task, so the dialog is posted to the UI thread of
     * MainApplication.sLastActivity. It is shown only when that activity is this screen type. The
     * submit spinner is hidden first. Both buttons only close the dialog; nothing is resubmitted
     * from here.
     */
    public void errorDialog() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof CustomerPayInvoiceEWAYActivity) {
                            new AlertDialog.Builder(MainApplication.sLastActivity)
                                    .setTitle(getResources().getString(R.string.something_went_wrong))
                                    .setMessage(getResources().getString(R.string.something_went_wrong_disc))
                                    .setPositiveButton(getResources().getString(R.string.retryc), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        }
                    } catch (Exception exp) {
                        FirebaseCrashlytics.getInstance().recordException(exp);
                        exp.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Any exception while building or showing the dialog is sent to Crashlytics and printed, so
     * the screen stays open.
     */
    private void showSecurityCodeDialog() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.security_code))
                    .setMessage(getResources().getString(R.string.card_verification_number))
                    .setPositiveButton(getResources().getString(R.string.resetc), (di, i) -> {
                        edCvn.setText("");
                        di.dismiss();
                    }).setNegativeButton(getResources().getString(R.string.cancel), (di, i) -> di.dismiss()).create().show();
        } catch (Exception exp) {
            FirebaseCrashlytics.getInstance().recordException(exp);
            exp.printStackTrace();
        }
    }


    /**
     * Numbers, name and amount that are null or empty become "0" through noNullObjects. Commas are
     * stripped from the amount so it can be parsed, for example "1,250.00" becomes "1250.00".
     * Expiry fields and the comment are taken as typed.
     */
    private void collectData() {
        cardNumber = noNullObjects(edCardNumber.getText().toString());
        CVN = noNullObjects(edCvn.getText().toString());
        cardName = noNullObjects(edCardName.getText().toString());
        paymentAmount = noNullObjects(tvAmount.getText().toString().replace(",", ""));
        expMonth = ed_expiry_month.getText().toString();
        expYear = ed_expiry_year.getText().toString();
        comment = edComment.getText().toString();
    }

    /**
     * Every check runs, even after one fails, so all field errors appear at once. Both error texts
     * are cleared first, so only this run's messages remain. The terms check comes last and can
     * reject a form whose card details are all valid.
     */
    private boolean checkData() {
        tv_error_expDate_exMonth_cvn.setText("");
        tv_error_cvn.setText("");
        boolean isCardValid = true;
        // An empty amount fails. So does one above balanceDue, checked through checkAmount.
        if (tvAmount.getText().length() <= 0 || !checkAmount()) {
            isCardValid = false;
        }
        if (edCardNumber.getText().toString().length() <= 0) {
            til_card_number.setError(getString(R.string.please_fill_in_card_number));
            isCardValid = false;
        } else {
            til_card_number.setErrorEnabled(false);
        }
        if (edCardName.getText().toString().length() <= 0) {
            til_card_name.setError(getString(R.string.please_enter_the_cardholder_name));
            isCardValid = false;
        } else {
            til_card_name.setErrorEnabled(false);
        }
        // The CVN must be at least three characters long. The length is the only check on it here.
        if (edCvn.getText().toString().length() < 3) {
            tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
            isCardValid = false;
        }
        // For example, month "07" with year "26" passes. Month "7" fails on length and "13" fails
        // on range.
        String monthExp = ed_expiry_month.getText().toString();
        // The month must be exactly two characters and between 1 and 12. The year must be exactly
        // two characters.
        if (monthExp.length() != 2 || Integer.parseInt(monthExp) < 1 || Integer.parseInt(monthExp) > 12 || ed_expiry_year.getText().toString().length() != 2) {
            tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
            isCardValid = false;
        }
        // The two shared error views are shown together when any check failed and hidden together
        // when all passed.
        if (!isCardValid) {
            tv_error_expDate_exMonth_cvn.setVisibility(View.VISIBLE);
            tv_error_cvn.setVisibility(View.VISIBLE);
        } else {
            tv_error_expDate_exMonth_cvn.setVisibility(View.GONE);
            tv_error_cvn.setVisibility(View.GONE);
        }

        // A missing agreement shows a Snackbar anchored to the submit button and returns false.
        // The field error views have already been updated by this point.
        if (!termsAgreed) {
            Snackbar.make(tv_submit, getString(R.string.i_agree_payment_validation), Snackbar.LENGTH_LONG).show();
            return false;
        }

        return isCardValid;
    }

    /**
     * Turns null or empty input into "0" and returns anything else unchanged. For example, ""
     * gives "0" and "12" gives "12".
     */
    private String noNullObjects(String val) {
        if (val == null || val.isEmpty()) {
            return "0";
        }
        return val;
    }

    /**
     * Closes the screen with the same slide animation as the back button.
     */
    @Override
    public void okLister() {
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

    }

    /**
     * Posted to the UI thread of MainApplication.sLastActivity, but shown through this activity's
     * fragment manager under the tag "checkout". The arguments tell General_dialog whether the
     * payment succeeded and that it came from paying an invoice, along with the title type and
     * message.
     */
    public void showMessage(String msgType, String msg, boolean isSuccess) {
        if (null != MainApplication.sLastActivity) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isSuccess", isSuccess);
                        bundle.putBoolean("isPayInvoice", true);
                        bundle.putString("type", "" + msgType);
                        bundle.putString("message", msg);
                        General_dialog generalDialog = new General_dialog();
                        generalDialog.show(getSupportFragmentManager(), "checkout");
                        generalDialog.setArguments(bundle);
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
            });
        }
    }

    /**
     * Runs on the background thread, called from doInBackground once the gateway has accepted the
     * card. It posts the payment to the app's server. The result is a success message, the
     * server's message for error or fully paid, or "" when the response is null or an exception is
     * caught.
     */
    public String sendAddPaymentData(String acc_code) {
        try {
            // The stored token is read from the "access_code" preference key. The gateway's access
            // code, acc_code, is a separate value sent alongside it.
            String accessToken = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("access_code", "");
            FormBody.Builder formBuilder = new FormBody.Builder();
            // The received date is the current time, formatted with CustomerUtils.sdfDateView.
            formBuilder.add("received_date", "" + CustomerUtils.sdfDateView.format(Calendar.getInstance().getTime()));
            formBuilder.add("bank_charges", "0");
            formBuilder.add("amount", "" + this.paymentAmount);
            formBuilder.add("description", "" + Utils.fixRequestObjects("" + this.comment));
            formBuilder.add("reference", "");
            formBuilder.add("amount_withheld", "0");
            formBuilder.add("withholding_tax", "0");
            formBuilder.add("is_acknowledgment", "0");
            formBuilder.add("booking_id", "" + this.booking.getId());
            formBuilder.add("access_code", "" + acc_code);
            formBuilder.add("access_token", "" + accessToken);
            formBuilder.add("user_role", "customer");
            formBuilder.add("customer_id", "" + this.booking.getCustomer().getId());
            // The promo code is added only when non-blank, the same test that decided whether its
            // discount reduced the balance in onCreate.
            if (null != promo_code && !promo_code.trim().equalsIgnoreCase("")) {
                formBuilder.add("promo_code", "" + promo_code);
            }
            AddPaymentResponse response = RequestWrapper.postAddPaymentCustomer(formBuilder);
            if (response != null) {
                AddPaymentResponse.ResultObject resultObject = response.getResultObject();
                // A null result object would throw here. The catch below then reports it, shows
                // the error dialog and returns "".
                switch (resultObject.getType()) {
                    case success:
                        // This runs only on success, after doInBackground stored the gateway
                        // access code and payment details in preferences.
                        CustomerSharedPreferenceConstant.clearSharedPreferencePayment(this);
                        // When the server returns updated bookings, the first one replaces
                        // CustomerUtils.booking. It is also set as this activity's RESULT_OK data
                        // for the screen that launched it.
                        if(resultObject.getResultAllBookingObject() != null){
                            ArrayList<Booking> bookings = resultObject.getResultAllBookingObject().getBookings();
                            if (bookings != null && bookings.size() > 0) {
                                CustomerUtils.booking = bookings.get(0);
                                Intent intent = new Intent();
                                intent.putExtra("booking", (Parcelable) bookings.get(0));
                                setResult(Activity.RESULT_OK, intent);
                            }
                        }

                        try{
                            // After a successful payment the code is handed to
                            // setSharedPreferenceNotValidPromoCode. A failure here is only
                            // printed, so the success message is still returned.
                            if (null != promo_code && !promo_code.trim().equalsIgnoreCase("")) {
                                CustomerSharedPreferenceConstant.setSharedPreferenceNotValidPromoCode(MainApplication.getContext(), promo_code);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        // onPostExecute treats a result as success only if it contains
                        // "successful", so this text from string resources must keep that word.
                        // The amount is re-formatted with Utils.precision and prefixed with "$".
                        return getResources().getString(R.string.payment_of) + "$" + Utils.precision.format(Double.parseDouble(this.paymentAmount)) + "  " + getResources().getString(R.string.processed_successfully);
                    case error:
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        return "" + resultObject.getMessage();
                    case fully_Paid:
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        return "" + resultObject.getMessage();
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            MsgWrapper.MsgWrongFromServer();
            errorDialog();
        }
        return "";
    }

    /**
     * doInBackground talks to the gateway and the app's server off the UI thread. onPostExecute
     * turns the returned string into a success or error dialog on the UI thread.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Set only on the gateway failure paths. It stays null after an exception or when
         * encryption itself reports errors, since those paths return directly.
         */
        String errorMessage;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result == null) {
                result = "";
            }
            MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
            if (result.contains("successful")) {
                showMessage(getResources().getString(R.string.Success), result, true);
            } else {
                // An empty result means no message was produced. Examples are an exception, or a
                // null response in sendAddPaymentData. It is
                // shown as the offline message only when the app also reports no connection.
                if (result.equalsIgnoreCase("") && !MainApplication.isConnected) {
                    showMessage(getResources().getString(R.string.Error), getResources().getString(R.string.Offline_mode_payment), false);
                } else
                    showMessage(getResources().getString(R.string.Error), result, false);
            }

        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                CardDetails cardDetails = new CardDetails();
                cardDetails.setName(cardName);
                cardDetails.setExpiryMonth(expMonth);
                cardDetails.setExpiryYear(expYear);

                // A null response body would throw on the next line and end in the catch. Then
                // errorMessage is still null, so onPostExecute treats the result as empty.
                EncryptItemsResponse encryptResponse = encryptCard(cardNumber, CVN);
                // Encryption errors are turned into localized user messages, in the device's
                // language, and returned at once. No payment is submitted.
                if (encryptResponse.getErrors() != null) {
                    return errorHandler(RapidAPI.userMessage(Locale.getDefault().getLanguage(),
                            encryptResponse.getErrors()).getErrorMessages());
                }

                // Item 0 is the card number and item 1 the CVN, matching the order encryptCard
                // adds them in. The card details carry only the encrypted values.
                cardDetails.setNumber(encryptResponse.getItems().get(0).getValue());
                cardDetails.setCVN(encryptResponse.getItems().get(1).getValue());

                com.eway.payment.sdk.data.beans.Customer customerInfo = new com.eway.payment.sdk.data.beans.Customer();
                customerInfo.setFirstName("" + customer.getFirst_name1());
                customerInfo.setLastName("" + customer.getLast_name1());
                customerInfo.setEmail(customer.getEmail1());
                customerInfo.setMobile(customer.getMobile1());
                customerInfo.setPhone(customer.getPhone1());
                customerInfo.setCardDetails(cardDetails);

                Address address = new Address();
                address.setCity(customer.getCity());
                address.setPostalCode(customer.getPostcode());
                address.setState(customer.getState());
                address.setStreet1(customer.getStreet_address());
                customerInfo.setAddress(address);
                Payment paymentInfo = new Payment();
                // The currency sent is fixed as "AUD", whatever symbol the screen displays.
                paymentInfo.setCurrencyCode("AUD");
                // The amount is sent in whole cents, rounded to the nearest cent. For
                // example, "125.50" becomes 12550.
                paymentInfo.setTotalAmount((int) Math.round(Double.parseDouble(paymentAmount) * 100));
                paymentInfo.setInvoiceNumber(UUID.randomUUID().toString());
                // A fresh random UUID is used as the invoice reference on every submission.
                paymentInfo.setInvoiceReference(UUID.randomUUID().toString());
                paymentInfo.setInvoiceDescription(comment);
                paymentInfo.setInvoiceNumber(invoice.getInvoice_number());
                Transaction transaction = new Transaction();
                transaction.setCustomer(customerInfo);
                transaction.setTransactionType(TransactionType.Purchase);
                transaction.setPayment(paymentInfo);
                try {
                    // The expiry becomes day 3 of the card's month, with the year built as "20"
                    // plus expYear. For example, "29" gives 2029, and month "07" gives Calendar
                    // index 6. Any failure while building this is only printed, so the payment
                    // still goes ahead.
                    if (is_save_card) {
                        Calendar callAuthCal = Calendar.getInstance();
                        callAuthCal.set(Calendar.YEAR,Integer.parseInt("20"+expYear));
                        callAuthCal.set(Calendar.MONTH, Integer.parseInt(expMonth)-1);
                        callAuthCal.set(Calendar.DATE, 3);
                        // sendCreditCardInfo starts its own thread and returns at once, so saving
                        // the card never delays or blocks the payment below.
                        sendCreditCardInfo(cardNumber, cardName, encryptResponse.getItems().get(0).getValue(), encryptResponse.getItems().get(1).getValue(), callAuthCal);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The submission call runs on this background thread and waits for the gateway's
                // reply.
                retrofit2.Response<SubmitPayResponse> response = RapidAPI.submitPayment(transaction);
                SubmitPayResponse result = response.body();
                // A null body sets errorMessage to the unexpected-error text, which onPostExecute
                // shows.
                if (null == result) {
                    // The keyboard is hidden only on this null-body path, before the
                    // unexpected-error text is set.
                    Utils.hideMyKeyboard(activityTakePayment);
                    errorMessage = getString(R.string.payment_failed_due_to_an_unexpected_error);
                } else if (result.getErrors() != null) {
                    // Gateway rejections become a dash list of localized messages, which
                    // onPostExecute shows as the error.
                    errorMessage = errorHandler(RapidAPI.userMessage(Locale.getDefault().getLanguage(),
                            result.getErrors()).getErrorMessages());

                } else {
                    Log.i(TAG, "Succeed. Submission ID is: " + result.getAccessCode() + "\n " + result.getStatus());
                    // The access code, booking, amount, comment, date, customer id and token are
                    // stored before the server call. The gateway payment is then on record even if
                    // the call below fails.
                    CustomerSharedPreferenceConstant.setSharedPreferencePaymentCustomer(CustomerPayInvoiceEWAYActivity.this, result.getAccessCode(), booking.getId(), paymentAmount, comment, Utils.sdfDateView.format(Calendar.getInstance().getTime()), "" + booking.getCustomer().getId(), CustomerUtils.accessToken);
                    // The server's message becomes the task's result, so onPostExecute shows
                    // whatever sendAddPaymentData returns, including "".
                    return sendAddPaymentData(result.getAccessCode());
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            }

            return errorMessage;
        }

        /**
         * Each error goes on its own line with a "- " prefix. For example, ["A", "B"] gives "\n-
         * A\n- B". A null list gives an empty string.
         */
        private String errorHandler(List<String> errorList) {
            StringBuilder builder = new StringBuilder();
            if (errorList != null) {
                for (String error : errorList) {
                    builder.append("\n");
                    builder.append("- ");
                    builder.append(error);
                }
            }

            return builder.toString();
        }

        /**
         * The two values are sent as name/value pairs in a fixed order, card then CVN.
         * doInBackground reads the response items by that same index. Network and configuration
         * failures are thrown to the caller's catch.
         */
        private EncryptItemsResponse encryptCard(String cardNumber, String cvn) throws IOException, RapidConfigurationException {

            List<NVPair> itemList = new ArrayList<NVPair>();
            itemList.add(new NVPair("Card", cardNumber));
            itemList.add(new NVPair("CVN", cvn));
            retrofit2.Response<EncryptItemsResponse> encryptedResponse;
            encryptedResponse = RapidAPI.encryptValues(itemList);
            return encryptedResponse.body();
        }
    }


    /**
     * Gives live feedback as each field changes. Only emptiness is checked here; length, range and
     * agreement rules are enforced by checkData at submit.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.ed_card_name:
                    if (edCardName.getText().toString().length() <= 0) {
                        til_card_name.setError(getString(R.string.please_enter_the_cardholder_name));
                    } else {
                        til_card_name.setErrorEnabled(false);
                    }
                    break;
                case R.id.ed_card_number:
                    if (edCardNumber.getText().toString().length() <= 0) {
                        til_card_number.setError(getString(R.string.please_fill_in_card_number));
                    } else {
                        til_card_number.setErrorEnabled(false);
                    }
                    // On every change the typed text and field are also passed to
                    // Utils.cardNumberValidation.
                    Utils.cardNumberValidation(editable.toString(), edCardNumber);
                    break;
                // Unlike checkData, an empty CVN is the only case flagged while typing. Any
                // non-empty text clears the message.
                case R.id.ed_cvn:
                    if (edCvn.getText().toString().length() <= 0) {
                        tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
                    } else {
                        tv_error_cvn.setText("");
                    }
                    break;
                // Month and year share one error view, so each of their watchers checks both
                // fields. Otherwise clearing the message for one would hide an error in the other.
                case R.id.ed_expiry_month:
                    if (ed_expiry_month.getText().toString().length() <= 0 || ed_expiry_year.getText().toString().length() <= 0) {
                        tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                    } else {
                        tv_error_expDate_exMonth_cvn.setText("");
                    }
                    break;
                case R.id.ed_expiry_year:
                    if (ed_expiry_month.getText().toString().length() <= 0 || ed_expiry_year.getText().toString().length() <= 0) {
                        tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                    } else {
                        tv_error_expDate_exMonth_cvn.setText("");
                    }
                    break;
            }
        }
    }

    /**
     * Runs on a new thread, and its return value is never read, so the caller never learns whether
     * saving worked. The expiry is sent as Unix seconds (milliseconds / 1000), with the
     * card-creation flag "1" and the result of CustomerUtils.cardNumberValidation on the plain
     * number.
     */
    private void sendCreditCardInfo(String card_number, String cardName, String cardNumberEncrypted, String CVNEncrypted, Calendar expiryCal) {
        new Thread(new Runnable() {
            public void run() {
                String accessToken = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("access_code", "");
                String is_create_token_from_eway = "1";
                RequestWrapper.getAddCustomerBillingInfo(booking.getCustomer().getId(), noNullObjects(cardName),noNullObjects(cardNumberEncrypted), noNullObjects(CVNEncrypted), expiryCal.getTimeInMillis()/1000 +"", MainApplication.sLastActivity.getString(R.string.personal), "",accessToken, is_create_token_from_eway, CustomerUtils.cardNumberValidation(card_number));
            }
        }).start();
    }

    /**
     * The request runs only when MainApplication.isConnected is true; otherwise the spinner is
     * simply hidden. The dialog appears only for an authorised response with a non-blank result.
     * Every path, including an exception, hides the spinner.
     */
    private void getTermsAndConditions() {
        if (MainApplication.isConnected) {
            new Thread(() -> {
                try {
                    showProgress();
                    CustomerTermsAndConditionsResponse customerTermsAndConditionsResponse = RequestWrapper.getTermsAndConditions(booking.getCustomer().getId());
                    if (customerTermsAndConditionsResponse != null && customerTermsAndConditionsResponse.getAuthrezed()) {
                        if (!customerTermsAndConditionsResponse.getResult().trim().equalsIgnoreCase("")) {
                            dismissProgress();
                            if (MainApplication.sLastActivity != null) {
                                MainApplication.sLastActivity.runOnUiThread(() -> {
                                    try {
                                        // The dialog is shown through
                                        // MainApplication.sLastActivity's fragment manager on its
                                        // UI thread, because this code runs on the worker thread.
                                        PaymentTermsAndConditionDialog paymentTermsAndConditionDialog = PaymentTermsAndConditionDialog.getInstance(customerTermsAndConditionsResponse);
                                        paymentTermsAndConditionDialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "PAYMENTTERMS");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(ex);
                                    }
                                });
                            }
                        } else {
                            dismissProgress();
                        }
                    } else {
                        dismissProgress();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    dismissProgress();
                }
            }).start();
        } else {
            dismissProgress();
        }
    }

    /**
     * Posted through MainApplication.sLastActivity's UI thread because getTermsAndConditions calls
     * it from a worker thread.
     */
    public void showProgress() {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_payment_terms.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The counterpart of showProgress, also posted to the UI thread so it can be called from the
     * worker thread.
     */
    public void dismissProgress() {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_payment_terms.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only request code 555, the card scan, is handled. On success the scanned number and holder
     * name replace whatever was typed. A missing card or holder name writes an empty string, which
     * the watchers then flag as an error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == 555) {
            if (resultCode == Activity.RESULT_OK) {
                if (result != null) {
                    Card card = result.getParcelableExtra("RESULT_PAYCARDS_CARD");
                    String cardNumber="";
                    String cardHolderName="";
                    if (card != null) {
                        cardNumber = card.getCardNumber();
                        if(card.getCardHolderName() != null)
                            cardHolderName = card.getCardHolderName();
                    }
                    edCardNumber.setText(cardNumber);
                    edCardName.setText(cardHolderName);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled or failed scan is only logged, and the fields keep what was typed.
                Log.i(TAG, "Scan canceled");
            } else {
                Log.i(TAG, "Scan failed");
            }
        }
    }

}
