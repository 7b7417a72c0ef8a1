/*
 * Lets a user pay the outstanding balance of a locally stored booking by card, with the amount
 * prefilled as quote minus paid minus unapproved payments. Submitting disables the buttons, copies
 * the fields into string fields with collectData and validates them with checkData. It then has
 * onStripePay turn the card into a Stripe token on a worker thread, and sendAddPaymentData posts
 * that token with the booking id to the server. Only a success response saves the returned
 * bookings, sets RESULT_OK and opens the completion screen; other outcomes re-enable the buttons,
 * the error case and failures with an error dialog. Worker threads reach the UI through
 * runOnUiThread, and MainApplication.sLastActivity, set in onResume, decides where dialogs,
 * intents and the terms callback attach.
 */
package au.jallemex.app.activity.paymentgateways;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import au.jallemex.app.R;
import au.jallemex.app.Utils.DecimalDigitsInputFilter;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.AddPaymentActivity;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.activity.PaymentCompleteActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.api.respone.PaymentTerms;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.db.table.Payments;
import au.jallemex.app.dialog.PaymentTermsDialog;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;

import cards.pay.paycardsrecognizer.sdk.ScanCardIntent;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.FormBody;

public class TakePaymentStripe extends BaseActivity {
    /**
     * Log tag, used only for the card scan result messages.
     */
    private String TAG = TakePaymentStripe.class.getSimpleName();
    Toolbar myToolbar;
    int bookingID, color;
    String cardNumber, expMonth, expYear, CVN, cardName, paymentAmount, comment;
    EditText tvAmount;
    TextView tvAmountError;
    TextInputEditText edCardName, edCardNumber, ed_expiry_month, ed_expiry_year, edCvn;
    TextInputLayout til_card_name, til_card_number;
    TextView edComment, tv_error_cvn, tv_error_expDate_exMonth_cvn, tvWhatsThis;
    LinearLayout activityTakePayment;
    TextView tvCurrency, tv_submit, tv_add_payment, txtTitle, tvSubmit, taBack, tv_scan_card, tv_terms;
    Customer customer;
    Booking booking;
    Invoice invoice = null;
    /**
     * unApprove is the sum of this booking's unapproved payments, and balanceDue is what may still
     * be paid; watcher1 and checkAmount both compare the typed amount against balanceDue.
     */
    double unApprove = 0d, balanceDue = 0d;
    ProgressBar pb_submit, pb_payment_terms;
    Stripe stripe;
    /**
     * True while a submission is in progress; changeSubmitButtonState sets and clears it, and
     * onBackPressed reads it to refuse leaving mid-payment.
     */
    boolean isSave = false;
    CheckBox checkbox_agree_payment;
    /**
     * Mirrors the agreement checkbox; checkData rejects submission while it is false.
     */
    boolean termsAgreed = false;

    /**
     * Wires every view and listener, loads the booking named by the bookingID extra and computes
     * the default amount. The add payment button's look is set from whether the booking is already
     * covered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_payment);
        // initialize views and toolbar
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        tvAmount = (EditText) findViewById(R.id.tv_amount);
        tvAmountError = (TextView) findViewById(R.id.activity_take_payment_tvAmountError);
        edCardName = (TextInputEditText) findViewById(R.id.ed_card_name);
        edCardNumber = (TextInputEditText) findViewById(R.id.ed_card_number);
        til_card_name = (TextInputLayout) findViewById(R.id.til_card_name);
        til_card_number = (TextInputLayout) findViewById(R.id.til_card_number);
        tv_error_expDate_exMonth_cvn = (TextView) findViewById(R.id.tv_error_expDate_exMonth_cvn);
        tv_error_cvn = (TextView) findViewById(R.id.tv_error_cvn);
        ed_expiry_month = (TextInputEditText) findViewById(R.id.ed_expiry_month);
        ed_expiry_year = (TextInputEditText) findViewById(R.id.ed_expiry_year);
        edCvn = (TextInputEditText) findViewById(R.id.ed_cvn);
        tvWhatsThis = (TextView) findViewById(R.id.tv_whats_this);
        edComment = (TextView) findViewById(R.id.ed_comment);
        activityTakePayment = (LinearLayout) findViewById(R.id.activity_take_payment);
        tvCurrency = (TextView) findViewById(R.id.tv_currency_activity_take_payment);
        tv_submit = (TextView) findViewById(R.id.tv_submit_activity_take_payment);
        tv_add_payment = (TextView) findViewById(R.id.tv_add_payment_activity_take_payment);
        pb_submit = (ProgressBar) findViewById(R.id.pb_submit);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        tvSubmit = (TextView) findViewById(R.id.actionbar_add_refund_tvRefund);
        taBack = (TextView) findViewById(R.id.ta_back);
        tv_scan_card = (TextView) findViewById(R.id.tv_scan_card);
        pb_payment_terms = (ProgressBar) findViewById(R.id.pb_payment_terms);
        tv_terms = findViewById(R.id.tv_terms);
        checkbox_agree_payment = (CheckBox) findViewById(R.id.checkbox_agree_payment);

        // The prompt is the agreement text, the company name and the terms text. Only the terms
        // part gets the coloured span, but the whole TextView is clickable, see the tv_terms
        // listener below.
        String text1 = this.getString(R.string.i_agree_payment) + " " +
                MainApplication.getLoginUser().getCompany_name() + " ";
        String text2 = this.getString(R.string.terms_and_conditions);


        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString spanString = new SpannableString(text2);
        int colorText2 = 0xff15aeef; // blue
        spanString.setSpan(new ForegroundColorSpan(colorText2), 0, text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(text1);
        ssb.append(spanString);
        tv_terms.setText(ssb, TextView.BufferType.SPANNABLE);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // The bookingID extra drives everything that follows: booking, invoice and customer are
        // all loaded from the local tables by that id.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            bookingID = data.getInt("bookingID");
            booking = Booking.getByID(bookingID);
            invoice = Invoice.getInvoiceByBookingID(booking.getId());
            customer = booking.getCustomer();
        }

        setSupportActionBar(myToolbar);
        // adding listener to the card edit text
        edCardNumber.addTextChangedListener(new GenericTextWatcher(edCardNumber));
        edCardName.addTextChangedListener(new GenericTextWatcher(edCardName));
        ed_expiry_year.addTextChangedListener(new GenericTextWatcher(ed_expiry_year));
        ed_expiry_month.addTextChangedListener(new GenericTextWatcher(ed_expiry_month));
        edCvn.addTextChangedListener(new GenericTextWatcher(edCvn));
        // The Stripe client is built with the logged-in user's public API key, so tokens are
        // created against that account.
        if (MainApplication.getLoginUser() != null) {
            stripe = new Stripe(this, MainApplication.getLoginUser().getPublicAPIKey());
        }
        //hide keyboard when touching
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Hides the keyboard on touch down or up. Returning false leaves the event
                // unconsumed, so the ScrollView still scrolls.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    Utils.hideMyKeyboard(view);
                }
                return false;
            }
        });

        txtTitle.setText(Utils.capitalizeEachWord(getResources().getString(R.string.submit_payment)));
        tvSubmit.setVisibility(View.GONE);


        // Unapproved payments are counted as already taken, so they lower the prefilled amount
        // even though the booking's paid amount does not include them yet.
        List<Payments> paymentsList = Payments.getUnapprovedPaymentsByBookingID(booking.getId());
        if (paymentsList != null && !paymentsList.isEmpty()) {
            for (Payments p : paymentsList) {
                unApprove = unApprove + p.getAmount();
            }
        }

        // Example: a quote of 500 with 200 paid and 50 unapproved gives balanceDue 500 - 200 - 50
        // = 250.
        balanceDue = booking.getQoute() - booking.getPaid_amount();
        balanceDue = balanceDue - unApprove;

        // The balance is formatted with Utils.precision5 and parsed back, so balanceDue equals the
        // text shown in the amount field. If parsing fails, balanceDue keeps the unformatted
        // value.
        String total = Utils.precision5.format(balanceDue);

        try {
            balanceDue = Double.parseDouble(total);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvAmount.setText(total);
        // Puts the cursor after the prefilled amount so the user can edit from the end.
        tvAmount.setSelection(tvAmount.getText().length());


        taBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Only letters and spaces reach the cardholder name. An empty source is a deletion and is
        // passed through.
        edCardName.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence src, int start,
                                       int end, Spanned dst, int dstart, int dend) {
                if (src.equals("")) { // for backspace
                    return src;
                }
                // The whole inserted chunk must match. Pasting "AB1" inserts nothing, not "AB".
                if (src.toString().matches("[a-zA-Z ]+")) {
                    return src;
                }
                return "";
            }
        }});


        // The input filter restricts what can be typed, and watcher1 then rechecks each change
        // against balanceDue.
        tvAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        tvAmount.addTextChangedListener(watcher1);
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // disable button while doing data operation
                changeSubmitButtonState(false);
                // The button is disabled before validation so a second tap cannot start another
                // payment. It is re-enabled at once if checkData fails, otherwise later by the
                // token or server callbacks.
                collectData();

                if (checkData()) {
                    MsgWrapper.showRingProgress(pb_submit, tv_submit);
                    onStripePay();
                } else {
                    changeSubmitButtonState(true);
                }
            }
        });
        tv_add_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to AddPaymentActivity needs a connection. FLAG_ACTIVITY_FORWARD_RESULT
                // hands the caller's pending result over to the new screen, and finish closes this
                // one.
                if (MainApplication.isConnected) {
                    Intent i = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
                    i.putExtra("bookingID", booking.getId());
                    i.putExtra("invoiceID", booking.getInvoices().getId());
                    i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(i);
                    finish();
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });
        // Only stores the state; the snackbar for unchecked terms comes from checkData.
        checkbox_agree_payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                termsAgreed = isChecked;
            }
        });

        // Tapping anywhere on the agreement text fetches and shows the payment terms.
        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPaymentTerms();
            }
        });
        // If the primary colour or the currency label cannot be read, a fixed colour is used and
        // the failure is reported to Crashlytics. This colour drives the button styling in
        // setColorEnableDisable and changeSubmitButtonState.
        try {
            color = ContextCompat.getColor(this, R.color.colorPrimary);
            tvCurrency.setText(Utils.setCurrency());
        } catch (Exception e) {
            color = Color.parseColor("#15aeef");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        // Both sides are rounded to two decimals before comparing. Example: 300 paid plus 200
        // unapproved against a quote of 500 gives 500 >= 500, so the add payment button is dimmed.
        // setColorEnableDisable only changes its look, not its enabled state.
        if (Utils.roundTwoDecimals(booking.getPaid_amount() + unApprove) >= Utils.roundTwoDecimals(booking.getQoute())) {
            setColorEnableDisable(false, color);

        } else {
            tv_add_payment.setEnabled(true);
        }

        tvWhatsThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecurityCodeDialog();
            }
        });
        tv_scan_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent scanIntent = new ScanCardIntent.Builder(TakePaymentStripe.this).build();
                // Request code 555 must match the check in onActivityResult, which copies the
                // scanned number and name into the form.
                startActivityForResult(scanIntent, 555);
            }
        });
    }

    /**
     * Builds a Stripe card from the fields filled by collectData and asks Stripe for a token on a
     * new thread. Success hands the token to sendAddPaymentData; failure restores the button and
     * shows the error dialog.
     */
    public void onStripePay() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The month and year strings were checked by checkData to be two characters, with
                // the month between 1 and 12, before this parse runs. The address fields are
                // blank, and the currency is the logged-in user's.
                Card stripeCard = new Card(cardNumber, Integer.parseInt(expMonth), Integer.parseInt(expYear),
                        CVN, cardName, "", "", "", "",
                        "", "", MainApplication.getLoginUser().getCurrency_acronym());
                stripe.createToken(stripeCard, new TokenCallback() {
                    @Override
                    public void onSuccess(Token token) {
                        sendAddPaymentData(token);
                    }

                    @Override
                    public void onError(Exception error) {
                        // The progress ring is removed and the button restored before the dialog,
                        // so the user can correct the card and submit again.
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        changeSubmitButtonState(true);
                        errorDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Posts the payment to the server on its own thread, because
     * RequestWrapper.postGateWayAddPayment is a blocking call. The server does the charge with the
     * Stripe token; the result type decides whether the screen closes.
     */
    public void sendAddPaymentData(Token tokenData) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The form carries the receive time as now, a zero bank charge, withholding
                    // and acknowledgment, an empty reference, and the amount, comment and booking
                    // id captured by collectData.
                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("received_date", Utils.sdfDateTime24hours.format(Calendar.getInstance().getTime()));
                    builder.add("bank_charges", "0");
                    // paymentAmount has its commas stripped, and an empty field became "0" in
                    // collectData.
                    builder.add("amount", "" + paymentAmount);
                    builder.add("description", "" + Utils.fixRequestObjects("" + comment));
                    builder.add("reference", "");
                    builder.add("amount_withheld", "0");
                    builder.add("withholding_tax", "0");
                    builder.add("is_acknowledgment", "0");

                    builder.add("booking_id", "" + bookingID);
                    // The token id, not the card data, is what reaches the server.
                    builder.add("gatewayToken", "" + tokenData.getId());

                    AddPaymentResponse apr = RequestWrapper.postGateWayAddPayment(builder);
                    if (apr != null) {
                        AddPaymentResponse.ResultObject resultObject = apr.getResultObject();
                        // Only success leaves the screen. fully_Paid just restores the button and
                        // shows nothing. error, a null response and an exception show the error
                        // dialog.
                        switch (resultObject.getType()) {
                            case success:
                                // Stored payment preferences are cleared once the payment
                                // succeeds.
                                CustomerSharedPreferenceConstant.clearSharedPreferencePayment(MainApplication.sLastActivity);
                                // The response may carry refreshed bookings. They are saved
                                // locally only when the list is present and non-empty, so the next
                                // screens see the new paid amount.
                                if (resultObject.getResultAllBookingObject() != null) {
                                    ArrayList<Booking> bookings = resultObject.getResultAllBookingObject().getBookings();
                                    if (bookings != null && bookings.size() > 0) {
                                        Booking.saveBookings(bookings);
                                    }
                                }
                                changeSubmitButtonState(true);
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                // The caller waits for RESULT_OK with the amount and payment type on request 11.
                                Intent result = new Intent();
                                result.putExtra("amount", paymentAmount);
                                result.putExtra("paymentType", "Stripe");
                                setResult(RESULT_OK, result);
                                // The completion screen is started from the last resumed activity
                                // with the booking id, and this screen finishes so back does not
                                // return to a paid form.
                                Intent intent = new Intent(MainApplication.sLastActivity, PaymentCompleteActivity.class);
                                intent.putExtra("booking_id", booking.getId());
                                startActivity(intent);
                                finish();
                                break;
                            // This branch restores the button without any message.
                            case fully_Paid:
                                changeSubmitButtonState(true);
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                break;
                            case error:
                                changeSubmitButtonState(true);
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog();
                                break;
                        }

                    } else {
                        // A null response is treated like a server error: the button is restored
                        // and the dialog is shown.
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        changeSubmitButtonState(true);
                        errorDialog();
                    }
                } catch (Exception e) {
                    // Any exception during the request, including parsing the response, ends the
                    // same way as an error, and is also reported to Crashlytics.
                    changeSubmitButtonState(true);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    e.printStackTrace();
                    errorDialog();
                }

            }
        }).start();

    }

    /**
     * Snapshots the form into the string fields read later by onStripePay and sendAddPaymentData.
     * Number, CVN, name and amount become "0" when empty, through noNullObjects.
     */
    private void collectData() {
        cardNumber = noNullObjects(edCardNumber.getText().toString());
        CVN = noNullObjects(edCvn.getText().toString());
        cardName = noNullObjects(edCardName.getText().toString());
        // Thousands separators are removed, so "1,250.50" is sent as "1250.50".
        paymentAmount = noNullObjects(tvAmount.getText().toString().replace(",", ""));
        expMonth = ed_expiry_month.getText().toString();
        expYear = ed_expiry_year.getText().toString();
        comment = edComment.getText().toString();
    }

    /**
     * Validates the form on submit, shows field errors and returns whether payment may proceed. It
     * reads the views directly, not the collected strings, so an empty field still counts as empty
     * here.
     */
    private boolean checkData() {

        tv_error_expDate_exMonth_cvn.setText("");
        tv_error_cvn.setText("");

        // isValid starts false and becomes true only when the amount is non-empty and within
        // balanceDue. Every later check can only turn it back to false.
        boolean isValid = false;
        if (tvAmount.getText().length() > 0 && checkAmount())
            isValid = true;

        if (edCardNumber.getText().toString().length() > 0) {
            til_card_number.setErrorEnabled(false);
        } else {
            til_card_number.setError(getString(R.string.please_fill_in_card_number));
            isValid = false;
        }


        if (edCardName.getText().toString().length() > 0) {
            til_card_name.setErrorEnabled(false);
        } else {
            til_card_name.setError(getString(R.string.please_enter_the_cardholder_name));
            isValid = false;
        }
        // Any CVN shorter than three characters is rejected, including an empty one.
        if (edCvn.getText().toString().length() < 3) {

            tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
            isValid = false;
        }
        // Examples: "7" fails on length, "07" parses to 7 and passes, "13" fails the range, and a
        // year of "2027" fails because it is not two characters.
        String expMonth = ed_expiry_month.getText().toString();
        // The month is parsed only when it has exactly two characters. It fails below 1 or above
        // 12, and the year must also be exactly two characters.
        int exp_month = 0;
        if (expMonth.length() == 2)
            exp_month = Integer.parseInt(expMonth);
        if (expMonth.length() != 2 || exp_month < 1 || exp_month > 12 || ed_expiry_year.getText().toString().length() != 2) {
            isValid = false;
            tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));

        }

        // Both error views are shown together when any check so far failed; a view whose check
        // passed simply shows the empty text set at the top.
        if (!isValid) {
            // make error visible
            tv_error_expDate_exMonth_cvn.setVisibility(View.VISIBLE);

            tv_error_cvn.setVisibility(View.VISIBLE);

        } else {

            tv_error_expDate_exMonth_cvn.setVisibility(View.GONE);
            tv_error_cvn.setVisibility(View.GONE);

        }


        // The terms check comes after the visibility step, so when only the terms are missing the
        // field errors stay hidden and just the snackbar appears.
        if (!termsAgreed) {
            Snackbar.make(tv_submit, getString(R.string.i_agree_payment_validation), Snackbar.LENGTH_LONG).show();
            isValid = false;
        }

        return isValid;
    }

    /**
     * While isSave is set, back shows a wait message instead of closing, so the activity stays
     * alive for the callbacks of a payment in progress.
     */
    @Override
    public void onBackPressed() {
        Utils.hideMyKeyboard(taBack);
        if (isSave) {
            Snackbar.make(taBack, R.string.please_wait, Snackbar.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    /**
     * One watcher class is shared by the card fields. It switches on the id of the view it was
     * built with, to update that field's error as the user types.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * These live checks only set error text or field errors. checkData decides validity and
         * visibility on submit.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.ed_card_number:
                    if (edCardNumber.getText().toString().length() > 0) {
                        til_card_number.setErrorEnabled(false);
                    } else {
                        til_card_number.setError(getString(R.string.please_fill_in_card_number));
                    }
                    // Card number checks beyond emptiness are left to Utils.cardNumberValidation,
                    // which is given the field.
                    Utils.cardNumberValidation(editable.toString(), edCardNumber);


                    break;
                case R.id.ed_card_name:
                    if (edCardName.getText().toString().length() > 0) {
                        til_card_name.setErrorEnabled(false);
                    } else {
                        til_card_name.setError(getString(R.string.please_enter_the_cardholder_name));
                    }
                    break;

                case R.id.ed_expiry_month:
                    // The month and year cases share one message, which clears only when both
                    // fields have some text; the exact two-digit rule is enforced in checkData.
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

                case R.id.ed_cvn:
                    if (edCvn.getText().toString().length() <= 0) {
                        tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
                    } else {
                        tv_error_cvn.setText("");
                    }

                    break;
            }
        }
    }

    /**
     * Maps null or empty to "0". It is used only by collectData.
     */
    private String noNullObjects(String string) {
        if (string == null || string.isEmpty()) {
            return "0";
        }
        return string;
    }

    /**
     * Shows the over-balance error while the amount is edited. The checkAmount calls here discard
     * their result; submission is decided in checkData.
     */
    private final TextWatcher watcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // A leading dot becomes "0." with the cursor at the end. setText fires this watcher
            // again, and that pass goes through the number branch with "0.".
            if (tvAmount.getText().toString().startsWith(".")) {
                tvAmount.setText("0.");
                tvAmount.setSelection(tvAmount.getText().length());
                // "0." parses to 0.0, so the error shows only when balanceDue is below zero.
                if (Double.parseDouble(tvAmount.getText().toString()) > balanceDue) {
                    tvAmountError.setVisibility(View.VISIBLE);

                } else {
                    tvAmountError.setVisibility(View.GONE);
                }
            } else if (s.length() > 0 && isFloat(tvAmount.getText().toString())) {
                // Float.parseFloat accepts whole numbers too, so "260" is handled here. Against a
                // balance of 250 it shows the error; "250" hides it.
                if (Double.parseDouble(tvAmount.getText().toString()) > balanceDue) {
                    tvAmountError.setVisibility(View.VISIBLE);
                    checkAmount();
                } else {
                    tvAmountError.setVisibility(View.GONE);
                }
            } else if (s.length() > 0) {
                // This branch is reached only for text that Float.parseFloat rejected, and it
                // compares the integer value with balanceDue.
                if ((float) Integer.parseInt(tvAmount.getText().toString()) > balanceDue) {
                    tvAmountError.setVisibility(View.VISIBLE);
                    checkAmount();
                } else {
                    tvAmountError.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Explains the security code. The positive button also clears the CVN field.
     */
    private void showSecurityCodeDialog() {
        try {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.security_code))
                    .setMessage(getResources().getString(R.string.card_verification_number))
                    .setPositiveButton(getResources().getString(R.string.resetc), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            edCvn.setText("");
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }


    /**
     * Shows the generic failure dialog on the UI thread, since it is called from the token and
     * network threads. It is skipped when another activity has been resumed since, because
     * sLastActivity then no longer points at this screen.
     */
    public void errorDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The button is restored here as well, so every caller's path ends with submit
                    // usable again.
                    changeSubmitButtonState(true);
                    if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof TakePaymentStripe) {

                        // The retry and cancel buttons both only dismiss; the user retries by
                        // submitting again.
                        AlertDialog.Builder builder = new AlertDialog.Builder(TakePaymentStripe.this)
                                .setTitle(getResources().getString(R.string.something_went_wrong))
                                .setMessage(getResources().getString(R.string.something_went_wrong_disc))
                                .setPositiveButton(getResources().getString(R.string.retryc), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Restyles the add payment button on the UI thread. Enabled uses the full colour and a
     * background alpha of 100; disabled uses alpha 50 for both background and text.
     */
    private void setColorEnableDisable(boolean isEnable, int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // White is set first and then overwritten in both branches.
                tv_add_payment.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.white));
                if (isEnable) {
                    tv_add_payment.setTextColor(color);
                    tv_add_payment.getBackground().setAlpha(100);    // 0 = transparent and 255 = opaque
                    Utils.setBorderColor(tv_add_payment, color);
                } else {

                    tv_add_payment.getBackground().setAlpha(50);    // 0 = transparent and 255 = opaque
                    tv_add_payment.setTextColor(ColorUtils.setAlphaComponent(color, 50));
                }
            }
        });
    }


    /**
     * True when the text parses as a float, which includes whole numbers such as "250". The parsed
     * value is only logged.
     */
    public boolean isFloat(String input) {
        try {
            Float f = Float.parseFloat(input);
            Log.i("x", "" + f);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when the typed amount is at most balanceDue. Example: with a balance of 250, "249.99"
     * and "250" pass and "250.01" fails.
     */
    private boolean checkAmount() {
        return isFloat(tvAmount.getText().toString()) ? Double.parseDouble(tvAmount.getText().toString()) <= balanceDue : Integer.parseInt(tvAmount.getText().toString()) <= balanceDue;
    }


    /**
     * Runs on the UI thread so worker threads can call it. It toggles submit and add payment
     * together and sets isSave, which onBackPressed reads.
     */
    private void changeSubmitButtonState(Boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Disabled submit keeps the base colour at alpha 50 out of 255, so the button
                // still looks like itself but faded.
                if (!enabled) {
                    tv_submit.setEnabled(false);
                    tv_submit.setBackground(Utils.setBackgroundColor(ColorUtils.setAlphaComponent(color, 50)));  // alpha range from 0 to 255
                    tv_add_payment.setEnabled(false);
                    isSave = true;
                } else {
                    tv_submit.setEnabled(true);
                    tv_submit.setBackground(Utils.setBackgroundColor(color));
                    tv_add_payment.setEnabled(true);
                    isSave = false;
                }
            }
        });
    }

    /**
     * Records this screen as the last resumed activity. errorDialog checks it, and the terms
     * callback and several intents use it as their context.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.sLastActivity = this;
    }

    /**
     * Fetches the payment terms on a worker thread and shows them on the UI thread. With no
     * connection it only shows the no-internet message.
     */
    private void getPaymentTerms() {
        if (MainApplication.isConnected) {
            pb_payment_terms.setVisibility(View.VISIBLE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocking call with the logged-in user's access token. A null result just
                    // hides the progress bar.
                    PaymentTerms paymentTerms = RequestWrapper.getPaymentTerms(MainApplication.getLoginUser().getAccess_token());

                    // The result is posted through sLastActivity, so the dialog attaches to
                    // whichever activity was last resumed.
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (paymentTerms != null) {
                                    //hide loading
                                    pb_payment_terms.setVisibility(View.GONE);
                                    // Type "text" opens PaymentTermsDialog with the terms, and
                                    // "file" treats the terms as a URI and opens it with
                                    // ACTION_VIEW. Any other type only hides the progress bar.
                                    if (paymentTerms.getPaymentTermsType() != null
                                            && paymentTerms.getPaymentTermsType().trim().equals("text")) {
                                        //incase of text
                                        if (MainApplication.sLastActivity != null) {
                                            try {

                                                PaymentTermsDialog.getInstance(paymentTerms).show(MainApplication.sLastActivity.getSupportFragmentManager(), "PAYMENTTERMS");

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    } else if (paymentTerms.getPaymentTermsType() != null
                                            && paymentTerms.getPaymentTermsType().trim().equals("file")) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(paymentTerms.getPaymentTerms()));

                                        startActivity(intent);
                                    }


                                } else {
                                    pb_payment_terms.setVisibility(View.GONE);

                                }
                            } catch (Exception e) {
                                // A failure while showing the terms, for example no app to open
                                // the file link, hides the progress bar, shows the server error
                                // message and is reported to Crashlytics.
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                                pb_payment_terms.setVisibility(View.GONE);

                                MsgWrapper.MsgServerErrors();
                            }
                        }
                    });
                }
            }).start();

        } else {
            // The spinner was never shown on this path; hiding it keeps the state consistent.
            pb_payment_terms.setVisibility(View.GONE);
            MsgWrapper.MsgNoInternetConnection();

        }
    }

    /**
     * Takes the card scanner's result for request 555 and fills in the card number and cardholder
     * name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String cardNumber1 = "";
        String cardHolderName = "";

        if (requestCode == 555) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    cards.pay.paycardsrecognizer.sdk.Card scanCard = data.getParcelableExtra("RESULT_PAYCARDS_CARD");
                    if (scanCard != null) {
                        cardNumber1 = scanCard.getCardNumber();
                        if (scanCard.getCardHolderName() != null)
                            cardHolderName = scanCard.getCardHolderName();
                    }
                    // When the result has no card the fields are set to empty strings, which
                    // clears anything typed before. The text watchers then show the empty-field
                    // errors.
                    edCardNumber.setText(cardNumber1);
                    edCardName.setText(cardHolderName);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "Scan canceled");
            } else {
                Log.i(TAG, "Scan failed");
            }
        }
    }

}
