/*
 * Charges a card payment for one booking through the Point of Sale SDK. The screen pre-fills the
 * amount still owed and checks the typed amount and the terms checkbox before it sends a charge
 * intent to the Point of Sale app. On success it posts the returned transaction ID to the server
 * on a background thread. onCreate derives balanceDue from the booking's quote minus paid and
 * unapproved payments, and both the text watcher and checkAmount compare the input with it.
 * changeSubmitButtonState and the isSave flag bracket each attempt, so the back button is held off
 * until the charge or the server call ends.
 */
package au.jallemex.app.activity.paymentgateways;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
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

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.sdk.pos.ChargeRequest;
import com.squareup.sdk.pos.CurrencyCode;
import com.squareup.sdk.pos.PosClient;
import com.squareup.sdk.pos.PosSdk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;

public class TakePaymentSquareActivity extends BaseActivity {

    LinearLayout activityTakePayment;
    Toolbar myToolbar;
    EditText tvAmount;
    TextView tvAmountError;
    TextView edComment;
    TextView tvCurrency;
    TextView tv_submit;
    TextView tv_add_payment;
    ProgressBar pb_submit;
    TextView txtTitle;
    TextView tvSubmit;
    TextView taBack;
    ProgressBar pb_payment_terms;
    TextView tv_terms;
    CheckBox checkbox_agree_payment;
    Invoice invoice = null;
    /**
     * Running sum of the amounts of this booking's unapproved payments, built in onCreate. It is
     * subtracted from the balance and added to the paid amount when deciding whether the booking
     * is already covered.
     */
    double unApprove = 0.0;
    /**
     * Upper limit for the amount field, set once in onCreate. Both the watcher and checkAmount
     * compare the typed value against it.
     */
    double balanceDue = 0D;
    /**
     * True while a charge or server call is in progress, from changeSubmitButtonState(false) until
     * changeSubmitButtonState(true); onBackPressed reads it to refuse leaving.
     */
    boolean isSave = false;
    /**
     * Mirrors the terms checkbox; checkData refuses to submit while it is false.
     */
    boolean termsAgreed = false;
    Booking booking;
    Customer customer;
    int bookingID;
    /**
     * Primary colour used for the submit background and the add-payment styling, with the literal
     * from the catch block in onCreate as fallback.
     */
    int color;
    String comment;
    /**
     * Amount text captured by collectData with commas stripped; onSquarePay converts it to cents,
     * and the server request and activity result send it as is.
     */
    String paymentAmount;
    /**
     * Validates the amount on every edit and toggles tvAmountError. It is attached only after the
     * initial balance text is set, so that pre-fill is not checked.
     */
    private final TextWatcher watcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A leading dot becomes "0." with the cursor at the end, e.g. typing "." shows "0.".
            // The setText re-enters this watcher, and that pass takes the else branch because the
            // text no longer starts with a dot.
            if (tvAmount.getText().toString().startsWith(".")) {
                tvAmount.setText("0.");
                tvAmount.setSelection(tvAmount.getText().length());
                if (Double.parseDouble(tvAmount.getText().toString()) > balanceDue) {
                    tvAmountError.setVisibility(View.VISIBLE);
                } else {
                    tvAmountError.setVisibility(View.GONE);
                }
            } else {
                // Any text Float.parseFloat accepts is compared as a double; over the balance
                // shows the error, otherwise it is hidden. The early returns skip the integer
                // check below.
                if (s.length() > 0 && isFloat(tvAmount.getText().toString())) {
                    if (Double.parseDouble(tvAmount.getText().toString()) > balanceDue) {
                        tvAmountError.setVisibility(View.VISIBLE);
                        checkAmount();
                        return;
                    }
                    tvAmountError.setVisibility(View.GONE);
                    return;
                }
                // Reached only for non-empty text that Float.parseFloat rejected.
                if (s.length() > 0) {
                    if ((float) Integer.parseInt(tvAmount.getText().toString()) > balanceDue) {
                        tvAmountError.setVisibility(View.VISIBLE);
                        checkAmount();
                    } else {
                        tvAmountError.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Created in onCreate only when a user is logged in, and used to build charge intents and
     * parse their results.
     */
    private PosClient posClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_payment_square);
        myToolbar = findViewById(R.id.my_toolbar);
        tvAmount = findViewById(R.id.tv_amount);
        tvAmountError = findViewById(R.id.activity_take_payment_tvAmountError);
        edComment = findViewById(R.id.ed_comment);
        activityTakePayment = findViewById(R.id.activity_take_payment);
        tvCurrency = findViewById(R.id.tv_currency_activity_take_payment);
        tv_submit = findViewById(R.id.tv_submit_activity_take_payment);
        tv_add_payment = findViewById(R.id.tv_add_payment_activity_take_payment);
        pb_submit = findViewById(R.id.pb_submit);
        txtTitle = findViewById(R.id.txtTitle);
        tvSubmit = findViewById(R.id.actionbar_add_refund_tvRefund);
        taBack = findViewById(R.id.ta_back);
        pb_payment_terms = findViewById(R.id.pb_payment_terms);
        tv_terms = findViewById(R.id.tv_terms);
        checkbox_agree_payment = findViewById(R.id.checkbox_agree_payment);

        // The terms line reads as the agreement text, the company name, then the terms title in
        // its own colour; tapping any part of tv_terms loads the terms.
        String msg1 = getString(R.string.i_agree_payment) + " " + MainApplication.getLoginUser().getCompany_name() + " ";
        String msg2 = getString(R.string.terms_and_conditions);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString str1 = new SpannableString(msg2);

        str1.setSpan(new ForegroundColorSpan(0xFF15aeef), 0, msg2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(msg1);
        builder.append(str1);
        tv_terms.setText(builder, TextView.BufferType.SPANNABLE);

        ScrollView sc = findViewById(R.id.scrollView);
        Bundle extras = getIntent().getExtras();
        // Without extras booking stays null. With an ID that has no stored booking, the activity
        // closes before any view wiring.
        if (extras != null) {
            bookingID = extras.getInt("bookingID");
            booking = Booking.getByID(bookingID);
            if (booking == null) {
                finish();
                return;
            }

            invoice = Invoice.getInvoiceByBookingID(booking.getId());
            customer = booking.getCustomer();
        }

        setSupportActionBar(myToolbar);

        if (MainApplication.getLoginUser() != null) {
            // The client is keyed with the logged-in user's public API key.
            posClient = PosSdk.createClient(this, MainApplication.getLoginUser().getPublicAPIKey());
        }

        // Any press or release on the scroll area hides the keyboard. Returning false leaves the
        // event for the ScrollView, so scrolling still works.
        sc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_DOWN == event.getAction() || MotionEvent.ACTION_UP == event.getAction()) {
                    Utils.hideMyKeyboard(v);
                }
                return false;
            }
        });
        txtTitle.setText(Utils.capitalizeEachWord(getResources().getString(R.string.submit_payment)));
        tvSubmit.setVisibility(View.GONE);
        // Unapproved payments count as already paid, so they lower the balance offered here.
        List<Payments> payments = Payments.getUnapprovedPaymentsByBookingID(booking.getId());
        if (payments != null && !payments.isEmpty()) {
            for (Payments payments1 : payments) {
                unApprove = unApprove + payments1.getAmount();
            }
        }

        // Example: quote 500, paid 200 and unapproved 50 + 30 = 80 give 500 - 200 - 80 = 220.
        balanceDue = booking.getQoute() - booking.getPaid_amount();
        balanceDue = balanceDue - unApprove;
        // The balance is formatted with Utils.precision5 and parsed back, so the field text and
        // the comparison limit hold the same value. If that parse throws, balanceDue keeps the
        // unformatted difference.
        String str = Utils.precision5.format(balanceDue);

        try {
            balanceDue = Double.parseDouble(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The balance is set before the filter and watcher are attached, so the pre-filled text
        // passes through neither.
        tvAmount.setText(str);
        tvAmount.setSelection(tvAmount.getText().length());

        taBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        tvAmount.addTextChangedListener(watcher1);

        // Locks the buttons first so a second tap cannot start another charge. When validation
        // fails the buttons are unlocked again; when it passes they stay locked until the Point of
        // Sale or server result comes back.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSubmitButtonState(false);
                collectData();
                if (checkData())
                    onSquarePay();
                else
                    changeSubmitButtonState(true);
            }
        });

        tv_add_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to
                    // AddPaymentActivity, so its result reaches whoever started this screen. This
                    // activity then closes.
                    Intent intent = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
                    intent.putExtra("bookingID", booking.getId());
                    intent.putExtra("invoiceID", booking.getInvoices().getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    finish();
                } else
                    MsgWrapper.MsgNoInternetConnection();
            }
        });

        checkbox_agree_payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                termsAgreed = isChecked;
            }
        });

        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPaymentTerms();
            }
        });

        // Falls back to the same colour literal as the terms span if reading the colour or the
        // currency text throws, and reports the exception to Crashlytics.
        try {
            color = ContextCompat.getColor(this, R.color.colorPrimary);
            tvCurrency.setText(Utils.setCurrency());
        } catch (Exception e) {
            color = Color.parseColor("#15aeef");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Example: quote 100, paid 60 and unapproved 40 round to 100 >= 100, so the add-payment
        // button is dimmed. The dimming changes only colours and alpha, not the enabled state.
        if (Utils.roundTwoDecimals(booking.getPaid_amount() + unApprove) >= Utils.roundTwoDecimals(booking.getQoute()))
            setColorEnableDisable(false, color);
        else
            tv_add_payment.setEnabled(true);
    }


    /**
     * Converts the amount to cents with rounding, because the double product can fall just short.
     * Example: "12.34" gives 1233.9999…, which rounds to 1234, while a plain cast would give 1233.
     * It then launches Point of Sale; the outcome arrives in onActivityResult under
     * CHARGE_REQUEST_CODE.
     */
    private void onSquarePay() {
        // Charge request.
        // The amount passed here will be charged upon transaction completion.

        int amountCents = (int) Math.round(Double.parseDouble(paymentAmount) * 100);
        // Currency comes from the user's currency acronym through CurrencyCode.valueOf, which
        // throws for an acronym with no matching enum constant. autoReturn is given 4 seconds.
        ChargeRequest request = new ChargeRequest.Builder(
                amountCents, CurrencyCode.valueOf(MainApplication.getLoginUser().getCurrency_acronym())
        )
                .autoReturn(4, TimeUnit.SECONDS)
                .build();

        // Generate an intent ...
        try {
            // The intent can only be started when the Point of Sale app is installed. Otherwise
            // the catch shows a message, unlocks the buttons and opens the app's store listing.
            Intent intent = posClient.createChargeIntent(request);
            // ... and start the corresponding activity.
            startActivityForResult(intent, CHARGE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            errorDialog("Square Point of Sale is not installed");
            changeSubmitButtonState(true);
            posClient.openPointOfSalePlayStoreListing();
        }
    }

    /**
     * Request code that onActivityResult matches to recognise charge results.
     */
    private static final int CHARGE_REQUEST_CODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHARGE_REQUEST_CODE) {
            // A missing result intent cannot be parsed as success or error, so the attempt ends
            // with a generic error and unlocked buttons.
            if (data == null) {
                errorDialog(getResources().getString(R.string.something_went_wrong_disc));
                changeSubmitButtonState(true);
                return;
            }
            if (resultCode == RESULT_OK) {
                // Parse the result data
                ChargeRequest.Success chargeSuccess = posClient.parseChargeSuccess(data);
                // Get the transaction ID
                String transactionId = chargeSuccess.clientTransactionId;
                // The buttons stay locked here; sendAddPaymentData unlocks them once the server
                // replies.
                sendAddPaymentData(transactionId);
            } else {
                // Every failure path unlocks the buttons before showing its dialog. For an
                // in-progress transaction the dialog's OK reopens Point of Sale instead of showing
                // the error text.
                changeSubmitButtonState(true);
                // Parse the error
                ChargeRequest.Error error = posClient.parseChargeError(data);
                // Error handling is based on the error code
                if (error.code == ChargeRequest.ErrorCode.TRANSACTION_ALREADY_IN_PROGRESS) {
                    // Another transaction is in progress. This can happen if a transaction is created while another is still
                    // in progress. You should prompt your user to complete the current transaction in Point of Sale.
                    showDialog(
                            "A transaction is already in progress",
                            "Please complete the current transaction in Point of Sale.",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    posClient.launchPointOfSale();
                                }
                            }
                    );
                    return;
                }
                // The SDK's debug description goes to errorDialog, which recognises package-name
                // and fingerprint mismatch texts and adds the app's certificate fingerprint.
                errorDialog(error.debugDescription);
            }
        }
    }


    /**
     * Records a completed charge on the server from a background thread. Button state and dialogs
     * are posted to the UI thread through changeSubmitButtonState and errorDialog.
     */
    public void sendAddPaymentData(String transactionId) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    MsgWrapper.showRingProgress(pb_submit, tv_submit);
                    FormBody.Builder builder = new FormBody.Builder();
                    // The received date is the device's current time. Bank charges, withholding
                    // and acknowledgment are always sent as zero, with an empty reference.
                    builder.add("received_date", Utils.sdfDateTime24hours.format(Calendar.getInstance().getTime()));
                    builder.add("bank_charges", "0");
                    builder.add("amount", "" + paymentAmount);
                    builder.add("description", "" + Utils.fixRequestObjects("" + comment));
                    builder.add("reference", "");
                    builder.add("amount_withheld", "0");
                    builder.add("withholding_tax", "0");
                    builder.add("is_acknowledgment", "0");
                    builder.add("booking_id", "" + bookingID);
                    builder.add("transaction_id", "" + transactionId);

                    // A null response and any thrown exception both end the same way: buttons
                    // unlocked, progress hidden and a generic error dialog shown.
                    AddPaymentResponse objAddPaymentResponse = RequestWrapper.postGateWayAddPayment(builder);
                    if (objAddPaymentResponse != null) {
                        AddPaymentResponse.ResultObject ro = objAddPaymentResponse.getResultObject();

                        // The server's result type selects the outcome. Only success leaves the
                        // screen; error shows the server message, and fully_Paid just unlocks and
                        // hides the progress.
                        switch (ro.getType()) {
                            case error:
                                changeSubmitButtonState(true);
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog(ro.getMessage());
                                break;
                            case success:
                                changeSubmitButtonState(true);
                                // Clears saved payment preferences through the last resumed
                                // activity as context.
                                CustomerSharedPreferenceConstant.clearSharedPreferencePayment(MainApplication.sLastActivity);

                                // Bookings returned with the result are written to local storage,
                                // so later screens read the updated amounts.
                                if (ro.getResultAllBookingObject() != null) {
                                    ArrayList<Booking> colBooking = ro.getResultAllBookingObject().getBookings();
                                    if (colBooking != null && colBooking.size() > 0) {
                                        Booking.saveBookings(colBooking);
                                    }

                                }

                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                // The caller waits for RESULT_OK with the amount and payment type on request 11.
                                Intent result = new Intent();
                                result.putExtra("amount", paymentAmount);
                                result.putExtra("paymentType", "Square");
                                setResult(RESULT_OK, result);
                                Intent intent = new Intent(MainApplication.sLastActivity, PaymentCompleteActivity.class);
                                intent.putExtra("booking_id", booking.getId());
                                startActivity(intent);

                                finish();
                                break;
                            case fully_Paid:
                                changeSubmitButtonState(true);
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                break;
                        }
                    } else {
                        changeSubmitButtonState(true);
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        errorDialog(getResources().getString(R.string.something_went_wrong_disc));
                    }
                } catch (Exception e) {
                    changeSubmitButtonState(true);
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    errorDialog(getResources().getString(R.string.something_went_wrong_disc));
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * An empty field is stored as "0", and thousands separators are removed, e.g. "1,250.50"
     * becomes "1250.50".
     */
    private void collectData() {
        paymentAmount = noNullObjects(tvAmount.getText().toString().replace(",", ""));
        comment = edComment.getText().toString();
    }

    /**
     * The amount is checked from the field text, not from paymentAmount. Only the missing terms
     * agreement gets a Snackbar; an amount over the balance is signalled by tvAmountError alone.
     */
    private boolean checkData() {

        boolean result = tvAmount.getText().length() > 0 && checkAmount();
        if (!termsAgreed)
            result = false;

        if (!termsAgreed)
            Snackbar.make(tv_submit, getString(R.string.i_agree_payment_validation), Snackbar.LENGTH_LONG).show();

        return result;
    }

    @Override
    public void onBackPressed() {

        // While isSave is set, the activity stays open and only shows a wait message, so a charge
        // or server call cannot be abandoned halfway.
        Utils.hideMyKeyboard(taBack);
        if (isSave)
            Snackbar.make(taBack, R.string.please_wait, Snackbar.LENGTH_SHORT).show();
        else
            finish();
    }

    private String noNullObjects(String value) {
        return value == null || value.isEmpty() ? "0" : value;
    }

    /**
     * Shows an error alert on the UI thread, so background threads may call it. Nothing is shown
     * unless the last resumed activity is this class.
     */
    public void errorDialog(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    changeSubmitButtonState(true);
                    if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof TakePaymentSquareActivity) {
                        String finalFingerprint = "";
                        SpannableString e = new SpannableString(msg);
                        // For package-name or fingerprint mismatch messages, the text is replaced
                        // with a formatted string holding the app name, package name and
                        // certificate SHA-1 fingerprint, and its web addresses are turned into
                        // links.
                        if (msg.contains("The app package name is unknown") || msg.contains("The app fingerprint does not match")) {
                            finalFingerprint = Utils.getCertificateSHA1Fingerprint(TakePaymentSquareActivity.this);
                            e = new SpannableString(getString(R.string.square_msg, getString(R.string.app_name), getPackageName(), finalFingerprint));
                            Linkify.addLinks(e, Linkify.WEB_URLS);
                        }
                        AlertDialog alertDialog = new AlertDialog.Builder(TakePaymentSquareActivity.this).create();
                        alertDialog.setTitle(getResources().getString(R.string.something_went_wrong));
                        alertDialog.setMessage(e);

                        if (msg.contains("The app package name is unknown") || msg.contains("The app fingerprint does not match")) {
                            // The listener needs an effectively final copy because
                            // finalFingerprint is reassigned above.
                            String finalFingerprint1 = finalFingerprint;
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.copy_fingerprint),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText("Fingerprint", finalFingerprint1);
                                            clipboard.setPrimaryClip(clip);
                                        }
                                    });
                        }


                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();

                        ((TextView) alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

    }

    private void showDialog(String title, String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .show();
    }

    /**
     * Text is first set to white, then each branch overrides it. Enabled uses the full colour with
     * a border; disabled uses alpha 50 on both background and text. In this class it is called
     * only with false, from onCreate.
     */
    private void setColorEnableDisable(boolean isEnabel, int color1) {
        tv_add_payment.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.white));
        if (isEnabel) {
            tv_add_payment.setTextColor(color1);
            tv_add_payment.getBackground().setAlpha(100);
            Utils.setBorderColor(tv_add_payment, color1);
        } else {
            tv_add_payment.getBackground().setAlpha(50);
            tv_add_payment.setTextColor(ColorUtils.setAlphaComponent(color1, 50));
        }
    }

    /**
     * Any string that Integer.parseInt accepts also parses here, so the integer branches elsewhere
     * run only for text that Float.parseFloat rejects.
     */
    public boolean isFloat(String amount) {
        try {
            Float f = Float.parseFloat(amount);
            Log.i("x", "" + f);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Returns true when the field value is at most balanceDue. Example: with a balance of 220,
     * "220.00" passes and "220.01" fails.
     */
    private boolean checkAmount() {
        boolean status = false;
        if (isFloat(tvAmount.getText().toString())) {
            if (Double.parseDouble(tvAmount.getText().toString()) <= balanceDue) {
                status = true;
            }
        } else {

            if (Integer.parseInt(tvAmount.getText().toString()) <= balanceDue) {
                status = true;
            }
        }
        return status;
    }

    /**
     * Runs on the UI thread. runOnUiThread executes at once when already on it, so callers on the
     * UI thread see isSave change before the call returns. Locking dims the submit background to
     * alpha 50 and disables both buttons.
     */
    private void changeSubmitButtonState(Boolean isEnabel) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!isEnabel) {
                    tv_submit.setEnabled(false);
                    tv_submit.setBackground(Utils.setBackgroundColor(ColorUtils.setAlphaComponent(color, 50)));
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

    @Override
    protected void onResume() {
        super.onResume();
        // Other code reads sLastActivity as the current screen: errorDialog checks it, and the
        // terms dialog and new intents use it as context.
        MainApplication.sLastActivity = this;
    }

    /**
     * Fetches the payment terms with the user's access token on a background thread and handles
     * the reply on the UI thread of the last resumed activity. "text" opens PaymentTermsDialog and
     * "file" opens the returned address in a viewer. Any other type or a null reply only hides the
     * spinner.
     */
    private void getPaymentTerms() {
        if (MainApplication.isConnected) {
            pb_payment_terms.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    final PaymentTerms objPaymentTerms = RequestWrapper.getPaymentTerms(MainApplication.getLoginUser().getAccess_token());

                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (objPaymentTerms != null) {
                                    pb_payment_terms.setVisibility(View.GONE);
                                    if (objPaymentTerms.getPaymentTermsType() != null
                                            && objPaymentTerms.getPaymentTermsType().trim().equals("text")) {
                                        if (MainApplication.sLastActivity != null) {
                                            try {
                                                PaymentTermsDialog editLineDialog = PaymentTermsDialog
                                                        .getInstance(objPaymentTerms);
                                                editLineDialog.show(
                                                        MainApplication.sLastActivity
                                                                .getSupportFragmentManager(),
                                                        "PAYMENTTERMS");
                                            } catch (Exception e) {

                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    } else if (objPaymentTerms.getPaymentTermsType() != null
                                            && objPaymentTerms.getPaymentTermsType().trim().equals("file")) {

                                        // Starting the viewer throws when no app handles the
                                        // address; the surrounding catch hides the spinner and
                                        // shows a server error.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(objPaymentTerms.getPaymentTerms()));
                                        startActivity(intent);

                                    }
                                } else {
                                    pb_payment_terms.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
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
            // Offline taps show the no-connection message without starting a request.
            pb_payment_terms.setVisibility(View.GONE);
            MsgWrapper.MsgNoInternetConnection();
        }

    }

}
