/*
 * Lets a customer pay the outstanding balance of a booking's invoice through the Square Point of
 * Sale app, then records that payment with the backend. onCreate reads the booking and Square key
 * from the intent, works out the balance due (quote minus paid amount minus unapproved payments)
 * and shows it as a read-only amount. An optional promo code is checked on a background thread
 * and, if accepted, lowers that amount. Submitting validates the amount and the terms checkbox,
 * launches a Square charge intent, and onActivityResult hands the returned transaction id to
 * sendAddPaymentData, which posts a form on a worker thread and reports the outcome in dialogs.
 * paymentAmount, promoCode, isValidPromo and isSave are shared between the UI thread and these
 * worker threads.
 */
package au.jallemex.customer.activity.customerpaymentgateways;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.api.respone.customer.CheckReferralCodeValidityResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.db.table.Payments;
import au.jallemex.customer.activity.CustomerBaseActivity;
import au.jallemex.customer.dialog.PaymentTermsAndConditionDialog;
import au.jallemex.customer.response.CustomerTermsAndConditionsResponse;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;
import com.squareup.sdk.pos.ChargeRequest;
import com.squareup.sdk.pos.CurrencyCode;
import com.squareup.sdk.pos.PosClient;
import com.squareup.sdk.pos.PosSdk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.FormBody;

/**
 * Several dialogs and progress indicators are posted through MainApplication.sLastActivity, so
 * they only appear correctly while that static reference points at this screen.
 */
public class CustomerPayInvoiceSquareActivity extends CustomerBaseActivity {

    EditText tvAmount;
    LinearLayout activityTakePayment;
    TextView tvAmountError, txtTitle, tvCurrency, tv_add_payment, tvSubmit, taBack, edComment, tvHelperActivity,
            tv_submit, tv_terms;
    ProgressBar pb_submit, pb_payment_terms;
    private ProgressBar pb_promo_code;
    Booking booking;
    Invoice invoice = null;
    Toolbar myToolbar;
    /**
     * unApprove is the sum of invoice payments not yet approved; balanceDue is the quote less the
     * paid amount less unApprove, rounded in onCreate, and is the upper limit checkAmount
     * enforces.
     */
    double unApprove = 0, balanceDue = 0;
    /**
     * paymentAmount is the amount text that is both charged through Square and posted to the
     * backend; it starts as the full balance and is replaced by the promo-reduced balance or reset
     * to the full balance by the promo logic.
     */
    String paymentAmount, comment;
    /**
     * True while the submit button is disabled for a payment in progress; onBackPressed then
     * refuses to close the screen.
     */
    boolean isSave = false;
    int color;
    /**
     * currency_acronym is passed to CurrencyCode.valueOf, so it has to match one of that enum's
     * constant names exactly, otherwise valueOf throws IllegalArgumentException.
     */
    private String currency_symbol, currency_acronym;
    private EditText ed_promo_code;
    private TextInputLayout til_promo_code;
    /**
     * Read from the "access_code" preference and sent as the access_token form field.
     */
    String accessToken;
    /**
     * Holds a code only after the server has accepted it; it is set to "" when a code is rejected,
     * too short or its check throws.
     */
    private String promoCode;
    /**
     * Preference value; only 1 shows the promo field, and a missing preference reads as 0.
     */
    int isPromoCodeEnable;
    /**
     * Set on the promo-check worker thread and read by the submit handler to decide whether a
     * typed code may be used.
     */
    private boolean isValidPromo = false;
    private ViewGroup ll_promo, rl_old_balance_due, rl_balance_due;
    TextView tv_balance_due, tv_old_balance_due, tv_promo;
    /**
     * Square key taken from the intent extras; posClient is created only when this is present.
     */
    String publicAPIKey;

    CheckBox checkbox_agree_payment;
    /**
     * Mirrors checkbox_agree_payment; checkData refuses every submit while it is false.
     */
    boolean termsAgreed = false;
    Customer customer;
    /**
     * Discount amount returned by the server for an accepted code; setPriceWithPromo subtracts it
     * from the balance.
     */
    double promo_discount;

    /**
     * Identifies the Square charge result in onActivityResult.
     */
    private static final int CHARGE_REQUEST_CODE = 1;

    /**
     * Builds the charge intent, parses its success or error result and opens the Point of Sale app
     * or its store listing.
     */
    private PosClient posClient;
    /**
     * setPromoCode runs last because filling the promo field fires its text watcher, which needs
     * booking and balanceDue to be set already.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_take_payment_square);
        // The submit button's colour; it is drawn faded while a payment is in progress.
        color = getResources().getColor(R.color.colorPrimary);
        myToolbar = findViewById(R.id.my_toolbar);
        tvAmount = findViewById(R.id.tv_amount);
        tvAmountError = findViewById(R.id.activity_take_payment_tvAmountError);
        edComment = findViewById(R.id.ed_comment);
        activityTakePayment = findViewById(R.id.activity_take_payment);
        tvCurrency = findViewById(R.id.tv_currency_activity_take_payment);
        tv_submit = findViewById(R.id.tv_submit_activity_take_payment);
        tv_add_payment = findViewById(R.id.tv_add_payment_activity_take_payment);
        tvHelperActivity = findViewById(R.id.tv_helper_activity_take_payment);
        pb_submit = findViewById(R.id.pb_submit);
        txtTitle = findViewById(R.id.txtTitle);
        tvSubmit = findViewById(R.id.actionbar_add_refund_tvRefund);
        taBack = findViewById(R.id.ta_back);
        final ScrollView scrollView = findViewById(R.id.scrollView);
        TextView tvInvoiceNum = findViewById(R.id.tv_invoice_num);
        til_promo_code = findViewById(R.id.til_promo_code);
        ed_promo_code = findViewById(R.id.ed_promo_code);
        pb_promo_code = findViewById(R.id.pb_promo_code);
        ll_promo = findViewById(R.id.ll_promo);
        rl_balance_due = findViewById(R.id.rl_balance_due);
        tv_balance_due = findViewById(R.id.tv_balance_due);
        rl_old_balance_due = findViewById(R.id.rl_old_balance_due);
        tv_promo = findViewById(R.id.tv_promo);
        tv_old_balance_due = findViewById(R.id.tv_old_balance_due);
        pb_payment_terms = findViewById(R.id.pb_payment_terms);
        tv_terms = findViewById(R.id.tv_terms);
        checkbox_agree_payment = findViewById(R.id.checkbox_agree_payment);

        // The label reads as the agreement text, the app name and then the terms text; only the
        // terms part is coloured, but tapping anywhere on the label fetches the terms.
        String i_agree_to_payment = getString(R.string.i_agree_payment) + " " + getString(R.string.app_name) + " ";
        String term_condition = getString(R.string.terms_and_conditions);

        SpannableStringBuilder spn = new SpannableStringBuilder();

        SpannableString termsString = new SpannableString(term_condition);
        // The span covers only the terms string; SPAN_EXCLUSIVE_EXCLUSIVE keeps text later
        // inserted at either edge uncoloured.
        termsString.setSpan(new ForegroundColorSpan(0xFF15AEEF), 0,
                term_condition.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spn.append(i_agree_to_payment);
        spn.append(termsString);

        tv_terms.setText(spn, TextView.BufferType.SPANNABLE);

        setSupportActionBar(myToolbar);
        // Disabled with TYPE_NULL input so the customer cannot type an amount; it only ever shows
        // the computed balance.
        tvAmount.setEnabled(false);
        tvAmount.setInputType(InputType.TYPE_NULL);
        txtTitle.setText(getResources().getString(R.string.pay_now));
        tvSubmit.setText(getResources().getString(R.string.submit));
        // The toolbar submit action is hidden; tv_submit in the page body is the button wired
        // below.
        tvSubmit.setVisibility(View.GONE);
        tvHelperActivity.setText(R.string.customer_payment_amount);
        tv_add_payment.setVisibility(View.GONE);
        Bundle extras = getIntent().getExtras();

        // The booking supplies the invoice, customer and promo details used throughout the screen.
        if (extras != null) {
            booking = extras.getParcelable("booking");
            this.publicAPIKey = extras.getString("publicAPIKey");
            invoice = booking.getInvoices();
            customer = booking.getCustomer();
        }

        // Mode 0 is MODE_PRIVATE; missing keys fall back to empty strings, or to 0, which hides
        // the promo field.
        SharedPreferences sharedPreference = getSharedPreferences("CUSTOMER_SETTING", 0);
        this.accessToken = sharedPreference.getString("access_code", "");
        this.currency_symbol = sharedPreference.getString("currency_symbol", "");
        this.currency_acronym = sharedPreference.getString("currency_acronym", "");
        this.isPromoCodeEnable = sharedPreference.getInt("is_promo_code_enable", 0);


        // The label is built with MainApplication.sLastActivity's resources, not this activity's
        // own.
        tvInvoiceNum.setText(MainApplication.sLastActivity.getString(R.string.customer_invoice) + "  #" + booking.getInvoices().getInvoice_number());

        // Copying into a fresh list lets a null payments list behave like an empty one in the loop
        // below.
        List<Payments> payments = new ArrayList<>();
        if (booking.getInvoices().getPayments() != null)
            payments.addAll(booking.getInvoices().getPayments());
        //unApprove
        if (!payments.isEmpty()) {
            for (Payments p : payments) {
                if (!p.getIs_approved())
                    unApprove += p.getAmount();
            }
        }
        // Example: quote 500, paid 200 and one unapproved payment of 50 give 500 − 200 − 50 = 250.
        // The result can be negative if recorded payments exceed the quote.
        balanceDue = booking.getQoute() - booking.getPaid_amount() - unApprove;

        // Formats with precision5 and parses the text back, so the value checkAmount compares
        // against matches the text shown. If the formatted text doesn't parse as a double,
        // balanceDue keeps its unrounded value and the currency symbol is not set.
        String fPrice = CustomerUtils.precision5.format(balanceDue);
        try {
            balanceDue = Double.parseDouble(fPrice);
            tvCurrency.setText(CustomerUtils.fromHtml(this.currency_symbol));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvAmount.setText(fPrice);

        // The full balance is the default charge until a promo code changes it.
        this.paymentAmount = fPrice;

        // Without a key posClient stays null.
        if(this.publicAPIKey != null) {
            this.posClient = PosSdk.createClient(this, this.publicAPIKey);
        }

        // Hides the keyboard on every down and up touch; returning false lets the scroll view
        // still handle the gesture.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_UP == event.getAction()) {
                    CustomerUtils.hideMyKeyboard(v);
                }
                return false;
            }
        });
        taBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Disables the button first so repeated taps cannot start a second charge. If a promo code
        // is present, Square is launched only when that code has been accepted; otherwise the full
        // amount is charged.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSubmitButtonState(false);
                collectData();
                if (checkData()) {
                    if (promoCode != null && !promoCode.equalsIgnoreCase("")) {
                        if (isValidPromo) {
                            onSquarePay();
                        } else {
                            til_promo_code.setError(MainApplication.sLastActivity.getString(R.string.invalid_promo_code));
                            MsgWrapper.showSnackBar(view, MainApplication.sLastActivity.getString(R.string.invalid_promo_code));
                        }
                    } else {
                        onSquarePay();
                    }
                } else {
                    // Validation failed, so the button is enabled again for another attempt.
                    changeSubmitButtonState(true);
                }
            }
        });
        // Only records the checkbox state; checkData reads it at submit time.
        checkbox_agree_payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                termsAgreed = b;
            }
        });
        // The label opens the terms and conditions dialog, which is loaded from the server on each
        // tap.
        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTermsAndConditions();
            }
        });
        setPromoCode();
    }


    /**
     * Converts the amount text to whole cents, e.g. "250.50" → 250.50 × 100 = 25050. Math.round
     * absorbs binary floating-point error before the int cast.
     */
    private void onSquarePay() {
      int amountCents = (int) Math.round(Double.parseDouble(paymentAmount) * 100);
       ChargeRequest request = new ChargeRequest.Builder(amountCents,
                CurrencyCode.valueOf(this.currency_acronym)).build();
        try {
            Intent intent = posClient.createChargeIntent(request);
            startActivityForResult(intent, CHARGE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            errorDialog("Square Point of Sale is not installed");
            changeSubmitButtonState(true);
            posClient.openPointOfSalePlayStoreListing();
        }
    }

    /**
     * Only results tagged with CHARGE_REQUEST_CODE are handled. A null intent is treated as a
     * failure, RESULT_OK is parsed as a success, and any other code is parsed as a Square error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHARGE_REQUEST_CODE) {
            if (data == null) {
                errorDialog(getResources().getString(R.string.something_went_wrong_disc));
                changeSubmitButtonState(true);
            } else if (resultCode == Activity.RESULT_OK) {
                ChargeRequest.Success success = posClient.parseChargeSuccess(data);
                String clientTrxId = success.clientTransactionId;
                // The submit button stays disabled here; sendAddPaymentData enables it again once
                // the backend responds.
                sendAddPaymentData(clientTrxId);

            } else {
                changeSubmitButtonState(true);
                ChargeRequest.Error error = posClient.parseChargeError(data);

                // For an unfinished Square transaction, pressing OK reopens Point of Sale so the
                // customer can complete it there.
                if (error.code == ChargeRequest.ErrorCode.TRANSACTION_ALREADY_IN_PROGRESS) {
                    showDialog(
                            "A transaction is already in progress",
                            "Please complete the current transaction in Point of Sale.",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    posClient.launchPointOfSale();
                                }
                            });
                } else {
                    // Any other Square error shows its debugDescription in the retry/cancel
                    // dialog.
                    errorDialog(error.debugDescription);
                }
            }
        }
    }

    /**
     * Runs on a new thread because RequestWrapper makes a blocking network call. Each outcome
     * re-enables the submit button, hides the ring progress and shows a dialog through
     * runOnUiThread. The form records today's date, zero bank charges and withholding, the amount
     * that was charged, the customer's comment and Square's transaction id.
     */
    public void sendAddPaymentData(String transaction_id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgWrapper.showRingProgress(pb_submit, tv_submit);

                    FormBody.Builder formBuilder = new FormBody.Builder();

                    // The received date is formatted with CustomerUtils.sdfDateView.
                    String currentDate = CustomerUtils.sdfDateView.format(Calendar.getInstance().getTime());

                    formBuilder.add("received_date", currentDate);
                    formBuilder.add("bank_charges", "0");

                    // The same text that onSquarePay converted to cents, so the recorded amount
                    // matches the charge.
                    formBuilder.add("amount", "" + CustomerPayInvoiceSquareActivity.this.paymentAmount);

                    // The comment comes from collectData and is passed through
                    // CustomerUtils.fixRequestObjects before sending.
                    formBuilder.add("description", "" + CustomerUtils.fixRequestObjects("" + CustomerPayInvoiceSquareActivity.this.comment));

                    formBuilder.add("reference", "");
                    formBuilder.add("amount_withheld", "0");
                    formBuilder.add("withholding_tax", "0");
                    formBuilder.add("is_acknowledgment", "0");
                    formBuilder.add("booking_id", "" + CustomerPayInvoiceSquareActivity.this.booking.getId());
                    formBuilder.add("transaction_id", ""+transaction_id);
                    formBuilder.add("access_token", CustomerPayInvoiceSquareActivity.this.accessToken);
                    formBuilder.add("user_role", "customer");
                    formBuilder.add("customer_id", "" + CustomerPayInvoiceSquareActivity.this.booking.getCustomer().getId());
                    //if promoCode isn't empty/null
                    if (promoCode != null && !promoCode.trim().equalsIgnoreCase("")) {
                        formBuilder.add("promo_code", "" + promoCode);
                    }

                    // A null response is handled by the else branch below as a generic failure.
                    AddPaymentResponse addPaymentResponse = RequestWrapper.postGateWayCustomerAddPayment(formBuilder);

                    if (addPaymentResponse != null) {
                        AddPaymentResponse.ResultObject resultObject = addPaymentResponse.getResultObject();
                        // Only success, error and fully_Paid have branches here.
                        switch (resultObject.getType()) {

                            // On success, the used code goes to
                            // setSharedPreferenceNotValidPromoCode (the same call made when the
                            // server rejects a code) and the stored payment preferences are
                            // cleared. The first returned booking becomes CustomerUtils.booking
                            // and is returned to the caller with RESULT_OK. The screen closes only
                            // when the success dialog's OK is tapped.
                            case success:
                                changeSubmitButtonState(true);
                                try {
                                    if (promoCode != null && !promoCode.trim().equalsIgnoreCase(""))
                                        CustomerSharedPreferenceConstant.setSharedPreferenceNotValidPromoCode(MainApplication.getContext(), promoCode);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                CustomerSharedPreferenceConstant.clearSharedPreferencePayment(CustomerPayInvoiceSquareActivity.this);
                                if (resultObject.getResultAllBookingObject() != null) {
                                    ArrayList<Booking> bookings = resultObject.getResultAllBookingObject().getBookings();
                                    if (bookings != null && bookings.size() > 0) {
                                        CustomerUtils.booking = bookings.get(0);
                                        Intent intent = new Intent();
                                        intent.putExtra("booking", (Parcelable) bookings.get(0));
                                        CustomerPayInvoiceSquareActivity.this.setResult(Activity.RESULT_OK, intent);
                                    }
                                }
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                // The message joins the "payment of" text, the currency symbol,
                                // the amount formatted with CustomerUtils.precision and the
                                // "processed successfully" text.
                                showDialog(getString(R.string.Success), getString(R.string.payment_of) + CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(Double.parseDouble(paymentAmount)) + "  " + getString(R.string.processed_successfully), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        CustomerPayInvoiceSquareActivity.this.finish();
                                        CustomerPayInvoiceSquareActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                    }
                                });
                                break;
                            // The server's message is shown in the retry/cancel dialog.
                            case error:
                                changeSubmitButtonState(true);
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog(resultObject.getMessage());
                                break;

                            // A fully paid invoice is shown under an Error title; OK only
                            // dismisses the dialog, so the screen stays open.
                            case fully_Paid:
                                changeSubmitButtonState(true);
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                showDialog(getString(R.string.Error), resultObject.getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                break;
                        }
                    } else {
                        changeSubmitButtonState(true);
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        errorDialog(CustomerPayInvoiceSquareActivity.this.getResources().getString(R.string.something_went_wrong_disc));
                    }
                } catch (Exception e) {
                    changeSubmitButtonState(true);
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    errorDialog(CustomerPayInvoiceSquareActivity.this.getResources().getString(R.string.something_went_wrong_disc));
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Strips grouping commas, e.g. "1,250.00" → "1250.00"; null or empty text becomes "0".
     */
    private void collectData() {
        paymentAmount = noNullObjects(paymentAmount.replace(",", ""));
        comment = edComment.getText().toString();

    }

    /**
     * The amount must parse and be no greater than balanceDue, and the terms must be agreed. Only
     * the terms failure shows a message here (a snackbar).
     */
    private boolean checkData() {
        boolean flag = true;
        if (paymentAmount.length() > 0) {
            flag = checkAmount();
        } else {
            flag = false;
        }
        if (!termsAgreed) {
            Snackbar.make(tv_submit, getString(R.string.i_agree_payment_validation), Snackbar.LENGTH_LONG).show();
            return false;
        }
        return flag;

    }


    /**
     * While a payment is in progress (isSave), back only shows a please-wait snackbar, so the
     * screen isn't closed mid-transaction.
     */
    @Override
    public void onBackPressed() {
        CustomerUtils.hideMyKeyboard(taBack);

        if (isSave)
            Snackbar.make(taBack, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
        else
            finish();
    }

    /**
     * Maps null or empty text to "0" so later parsing always has digits to work with.
     */
    private String noNullObjects(String word) {
        if (word == null || word.isEmpty())
            return "0";
        else
            return word;
    }

    /**
     * Posted to the UI thread so worker threads can call it. It also re-enables the submit button.
     * The dialog is only built when sLastActivity is an instance of this class; otherwise nothing
     * is shown. Both buttons only dismiss the dialog, so "retry" does not resend anything.
     */
    public void errorDialog(final String msg) {
        CustomerPayInvoiceSquareActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    changeSubmitButtonState(true);
                    if (MainApplication.sLastActivity != null) {
                        if (MainApplication.sLastActivity instanceof CustomerPayInvoiceSquareActivity) {
                            AlertDialog alertDialog = new AlertDialog.Builder(CustomerPayInvoiceSquareActivity.this)
                                    .setTitle(CustomerPayInvoiceSquareActivity.this.getResources().getString(R.string.something_went_wrong))

                                    .setMessage(msg)

                                    .setPositiveButton(getResources().getString(R.string.retryc), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            dialog.dismiss();

                                        }
                                    })

                                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            alertDialog.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

    }

    /**
     * Posted to the UI thread so worker threads can call it; the listener runs when OK is pressed.
     */
    private void showDialog(final String title, final String message, final DialogInterface.OnClickListener listener) {
        CustomerPayInvoiceSquareActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(CustomerPayInvoiceSquareActivity.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .show();
            }
        });

    }

    /**
     * True whenever Double.parseDouble accepts the text, which includes forms such as "1e3"; the
     * parsed value is logged under the tag "x".
     */
    public boolean isDouble(String str) {
        try {
            double d = Double.parseDouble(str);
            Log.i("x", "" + d);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    /**
     * Example with balanceDue 250.0: "250" and "249.99" pass, while "250.01" fails because it
     * exceeds the balance.
     */
    private boolean checkAmount() {


        double value = 0;
        if (isDouble(paymentAmount)) {
            //double
            value = Double.parseDouble(paymentAmount);
            if (value <= balanceDue)
                return true;

        } else {
            int valuez = 0;

            valuez = Integer.parseInt(paymentAmount);
            if (valuez <= balanceDue)
                return true;

        }
        return false;


    }


    /**
     * A booking that already has a referral code hides every promo view. Otherwise promo entry is
     * shown only when isPromoCodeEnable is 1. Exceptions are logged and recorded in Crashlytics
     * instead of stopping onCreate.
     */
    private void setPromoCode() {
        try {
            if (booking.getReferral_code() != null &&
                    !booking.getReferral_code().equalsIgnoreCase("")) {
                til_promo_code.setVisibility(View.GONE);
                ll_promo.setVisibility(View.GONE);
                rl_old_balance_due.setVisibility(View.GONE);
                rl_balance_due.setVisibility(View.GONE);
            } else if (isPromoCodeEnable == 1) {
                til_promo_code.setVisibility(View.VISIBLE);
                ed_promo_code.setEnabled(true);

                ed_promo_code.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Text shorter than 8 characters counts as no code: e.g. "ABC123" (6
                        // characters) clears the discount, restores paymentAmount to the full
                        // balance and hides the promo rows. Each edit at 8 or more characters
                        // starts its own server check, but only while MainApplication reports a
                        // connection.
                        if (editable.toString().equals("") || editable.toString().length() < 8) {
                            isValidPromo = false;
                            promoCode = "";
                            promo_discount = 0;
                            paymentAmount = CustomerUtils.precision5.format(balanceDue);
                            til_promo_code.setErrorEnabled(false);
                            ll_promo.setVisibility(View.GONE);
                            rl_old_balance_due.setVisibility(View.GONE);
                            rl_balance_due.setVisibility(View.GONE);
                        } else {
                            if (MainApplication.isConnected)
                                checkPromoCode(booking.getQoute(), editable.toString(), booking.getCustomer().getId());
                        }
                        if (editable.toString().equals(""))
                            til_promo_code.setErrorEnabled(false);
                    }
                });

                // promoCode is normally still null during onCreate, so the field is usually filled
                // from shared preferences. setText fires the watcher, so a restored code of 8 or
                // more characters is checked at once.
                if (this.promoCode != null && !this.promoCode.equalsIgnoreCase(""))
                    ed_promo_code.setText(this.promoCode);
                else
                    setPromoCodeFromSharedPreference();
            } else {
                til_promo_code.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * A non-empty stored code is placed in the field, which triggers the watcher's validation.
     */
    private void setPromoCodeFromSharedPreference() {
        try {
            String sharedPromoCode = CustomerSharedPreferenceConstant.getSharedPreferencePromoCode(MainApplication.getContext());
            if (!sharedPromoCode.equalsIgnoreCase(""))
                ed_promo_code.setText(sharedPromoCode);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Sends the booking's full quote, not the balance, with the code and customer id. If the
     * server accepts the code, it stores the discount and the code and refreshes the price views.
     * If it rejects the code, it calls setSharedPreferenceNotValidPromoCode with it, shows the
     * server message and resets to the full balance. If the response is null, unauthorised or has
     * no type, no state changes. The finally block always hides the spinner.
     */
    private void checkPromoCode(double total, final String promo, final int customer_id) {
        showPromoProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    final CheckReferralCodeValidityResponse codeValidityResponse = RequestWrapper.CheckReferralCodeValidity(customer_id, promo, total);
                    if (codeValidityResponse != null && codeValidityResponse.getAuthrezed() && codeValidityResponse.getType() != null) {
                        switch (codeValidityResponse.getType()) {

                            case success:
                                isValidPromo = true;
                                promo_discount = codeValidityResponse.getReferral_code_discount();
                                promoCode = promo;
                                if (MainApplication.sLastActivity != null) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // View updates are posted to sLastActivity's UI thread
                                            // because this code runs on the worker thread.
                                            setPriceWithPromo();

                                        }
                                    });
                                }
                                break;
                            case error:
                                isValidPromo = false;
                                CustomerSharedPreferenceConstant.setSharedPreferenceNotValidPromoCode(MainApplication.getContext(), promo);
                                if (MainApplication.sLastActivity != null) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            til_promo_code.setError(codeValidityResponse.getMsg() + " ");
                                        }
                                    });
                                }
                                promoCode = "";
                                paymentAmount = CustomerUtils.precision5.format(balanceDue);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    promoCode = "";
                    isValidPromo = false;
                    paymentAmount = CustomerUtils.precision5.format(balanceDue);
                } finally {
                    dismissPromoProgress();
                }
            }
        }).start();
    }

    /**
     * Recomputes the old balance from the booking rather than using the rounded balanceDue.
     * Example: quote 500, paid 200, unapproved 50 and discount 25 give old 250 and new 225. The
     * new balance, formatted with CustomerUtils.precision, becomes paymentAmount and is what gets
     * charged.
     */
    private void setPriceWithPromo() {
        til_promo_code.setErrorEnabled(false);
        ll_promo.setVisibility(View.VISIBLE);
        rl_balance_due.setVisibility(View.VISIBLE);
        rl_old_balance_due.setVisibility(View.VISIBLE);

        double total = booking.getQoute() - booking.getPaid_amount();
        double unAppr = getTotalOfUnapprovedPayments();
        double old_balance_due = total - unAppr;
        double new_balance_due = old_balance_due - promo_discount;


        String strPromoDicaunt = "" + CustomerUtils.precision.format(promo_discount);
        String strOldBalanceDue = "" + CustomerUtils.precision.format(old_balance_due);
        String strNewBalanceDue = "" + CustomerUtils.precision.format(new_balance_due);

        tv_promo.setText(strPromoDicaunt);
        tv_old_balance_due.setText(strOldBalanceDue);
        tv_balance_due.setText(strNewBalanceDue);

        this.paymentAmount = strNewBalanceDue;

    }

    /**
     * The same unapproved-payment sum as in onCreate; a null invoice or payment list yields 0.
     */
    private double getTotalOfUnapprovedPayments() {
        double unApprove = 0;
        if (booking.getInvoices() != null)
            if (booking.getInvoices().getPayments() != null)
                for (Payments p : booking.getInvoices().getPayments()) {
                    if (!p.getIs_approved())
                        unApprove += p.getAmount();
                }
        return unApprove;
    }

    /**
     * Posted through sLastActivity; when that reference is null the spinner is left unchanged.
     */
    private void dismissPromoProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pb_promo_code.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Posted through sLastActivity; when that reference is null the spinner is not shown.
     */
    private void showPromoProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pb_promo_code.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Posted to the UI thread so worker threads can call it. Disabled means the primary colour at
     * alpha 50 of 255, roughly 20% opacity, and isSave true; enabled restores the full colour and
     * sets isSave false.
     */
    private void changeSubmitButtonState(final Boolean enable) {
        CustomerPayInvoiceSquareActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!enable) {
                    tv_submit.setEnabled(false);
                    tv_submit.setBackground(CustomerUtils.setBackgroundColor(ColorUtils.setAlphaComponent(color, 50)));
                    tv_add_payment.setEnabled(false);
                    isSave = true;
                } else {
                    tv_submit.setEnabled(true);
                    tv_submit.setBackground(CustomerUtils.setBackgroundColor(color));
                    tv_add_payment.setEnabled(true);
                    isSave = false;
                }
            }
        });

    }


    /**
     * When offline it only hides the terms spinner. Otherwise a worker thread fetches the terms
     * and shows PaymentTermsAndConditionDialog only when the response is authorised and its result
     * is non-blank; every path hides the spinner.
     */
    private void getTermsAndConditions() {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showProgress();

                        final CustomerTermsAndConditionsResponse customerTermsAndConditionsResponse = RequestWrapper.getTermsAndConditions(booking.getCustomer().getId());
                        if (customerTermsAndConditionsResponse != null && customerTermsAndConditionsResponse.getAuthrezed()) {
                            if (!customerTermsAndConditionsResponse.getResult().trim().equalsIgnoreCase("")) {
                                dismissProgress();
                                if (MainApplication.sLastActivity != null) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                PaymentTermsAndConditionDialog.getInstance(customerTermsAndConditionsResponse).show(MainApplication.sLastActivity.getSupportFragmentManager(), "PAYMENTTERMS");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    });
                                }
                            } else {
                                dismissProgress();
                            }
                        } else {
                            dismissProgress();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        dismissProgress();
                    }
                }
            }).start();
        } else {
            dismissProgress();
        }
    }

    /**
     * Shows the terms spinner through sLastActivity's UI thread, so a worker thread can call it.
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
     * Hides the terms spinner through sLastActivity's UI thread; getTermsAndConditions calls it on
     * every exit path.
     */
    public void dismissProgress() {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_payment_terms.setVisibility(View.GONE);
            }
        });
    }
}
