/*
 * Takes a card payment through Stripe for the invoice attached to a booking passed in the
 * launching intent. onCreate reads the booking, the publishable key and any promo data from the
 * extras, works out the outstanding balance and shows it in a read-only amount field. Submit runs
 * collectData, then checkData, then onStripePay on a worker thread, which tokenizes the card and
 * sends the token with the payment form. When "save card" is checked, the card is first stored
 * through sendCreditCardInfo and a second token is then created for the payment.
 * changeSubmitButtonState and the isSave flag lock the submit button and the back action while a
 * request is in flight, and a successful payment hands the refreshed booking back to the caller
 * through setResult.
 */
package au.jallemex.customer.activity.customerpaymentgateways;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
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
import androidx.core.graphics.ColorUtils;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.app.Constants;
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

import cards.pay.paycardsrecognizer.sdk.ScanCardIntent;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.FormBody;

/**
 * Form fields and the values copied out of them are shared between the UI thread and the worker
 * threads started on submit; the views are only touched through runOnUiThread from those threads,
 * apart from the progress helpers in MsgWrapper.
 */
public class CustomerPayInvoiceStripeActivity extends CustomerBaseActivity {
    /**
     * Tag for the card-scan log messages in onActivityResult.
     */
    private String TAG = CustomerPayInvoiceStripeActivity.class.getSimpleName();
    Toolbar myToolbar;

    EditText tvAmount;
    TextView tvAmountError;
    TextInputEditText edCardName, edCardNumber, ed_expiry_month, ed_expiry_year, edCvn;
    TextInputLayout til_card_name, til_card_number;

    TextView tv_error_expDate_exMonth_cvn, tv_error_cvn;
    TextView tvWhatsThis, edComment;

    TextView tvCurrency, tv_submit, tv_add_payment, tvHelperActivity;
    LinearLayout activityTakePayment;
    ProgressBar pb_submit;

    /**
     * Snapshot of the form taken by collectData on each submit; onStripePay and sendAddPaymentData
     * read these fields rather than the views, so they reflect what was on screen when submit was
     * tapped.
     */
    String cardNumber;
    String CVN;
    String cardName;
    String paymentAmount;
    String expMonth;
    String expYear;
    String comment;
    /**
     * Read from the "CUSTOMER_SETTING" preferences under "access_code", defaulting to an empty
     * string, and sent with the payment request.
     */
    String accessToken;

    /**
     * Comes from the intent extras; when it is absent the Stripe client below is never built.
     */
    String publicAPIKey;
    Stripe stripe;
    TextView txtTitle, tvSubmit, taBack;
    CheckBox s_save_card;
    Booking booking;
    Customer customer;
    private String currency_symbol;
    private String currency_acronym;
    ProgressBar pb_payment_terms;
    TextView tv_terms;
    Invoice invoice = null;
    /**
     * Sum of the amounts of every payment on the invoice that is not approved yet, so money
     * already submitted but pending is not asked for again.
     */
    double unApprove = 0;
    /**
     * Outstanding amount shown in the amount field and the upper bound checkAmount enforces; it is
     * set once in onCreate.
     */
    double balanceDue = 0;
    CheckBox checkbox_agree_payment;
    TextView tv_scan_card;
    int color;
    String promo_code;
    double promo_discount;


    /**
     * Wires up the views, computes the balance from the booking and registers every listener; the
     * booking extra is required, since it is dereferenced below without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_pay_invoice_stripe);
        // The submit button's colour; it is drawn faded while a payment is in progress.
        color = getResources().getColor(R.color.colorPrimary);

        myToolbar = findViewById(R.id.my_toolbar);
        tvAmount = findViewById(R.id.tv_amount);
        tvAmountError = findViewById(R.id.activity_take_payment_tvAmountError);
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

        tv_submit = findViewById(R.id.tv_submit_activity_take_payment);
        tv_add_payment = findViewById(R.id.tv_add_payment_activity_take_payment);
        tvHelperActivity = findViewById(R.id.tv_helper_activity_take_payment);
        pb_submit = findViewById(R.id.pb_submit);

        txtTitle = findViewById(R.id.txtTitle);
        tvSubmit = findViewById(R.id.actionbar_add_refund_tvRefund);
        taBack = findViewById(R.id.ta_back);
        s_save_card = findViewById(R.id.s_save_card);

        pb_payment_terms = findViewById(R.id.pb_payment_terms);
        tv_terms = findViewById(R.id.tv_terms);
        checkbox_agree_payment = findViewById(R.id.checkbox_agree_payment);
        tv_scan_card = findViewById(R.id.tv_scan_card);

        // The agreement sentence is the plain prefix plus the app name, followed by the terms text
        // in its own colour.
        String i_agree_payment = "" + getString(R.string.i_agree_payment) + " " + getString(R.string.app_name) + " ";
        String terms_and_conditions = getString(R.string.terms_and_conditions);

        SpannableStringBuilder textSpan = new SpannableStringBuilder();

        SpannableString spannableString = new SpannableString(terms_and_conditions);
        // The colour span covers the whole terms string and nothing of the prefix, so only the
        // clickable part is highlighted.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(-15356177);
        spannableString.setSpan(foregroundColorSpan, 0, terms_and_conditions.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textSpan.append(i_agree_payment);
        textSpan.append(spannableString);
        tv_terms.setText(textSpan, TextView.BufferType.SPANNABLE);

        ScrollView scrollView = findViewById(R.id.scrollView);
        setSupportActionBar(myToolbar);

        // The amount cannot be edited: it is disabled and given no input type, so the value
        // submitted is always the computed balance.
        tvAmount.setEnabled(false);
        tvAmount.setInputType(InputType.TYPE_NULL);
        txtTitle.setText(getResources().getString(R.string.pay_now));
        tvSubmit.setText(getResources().getString(R.string.submit));
        tvSubmit.setVisibility(View.GONE);
        s_save_card.setVisibility(View.VISIBLE);
        tvHelperActivity.setText(R.string.customer_payment_amount);
        tv_add_payment.setVisibility(View.GONE);
        // The switch only relabels the submit button here; the save path itself is chosen in
        // onStripePay from s_save_card's checked state.
        s_save_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_submit.setText(R.string.save_submit);
                } else {
                    tv_submit.setText(R.string.submit);
                }
            }
        });


        // Booking, key and promo data all come from the launching intent; invoice and customer are
        // taken from the booking.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            booking = extras.getParcelable("booking");
            publicAPIKey = extras.getString("publicAPIKey");
            promo_code = extras.getString("promo_code");
            promo_discount = extras.getDouble("promo_discount");
            invoice = booking.getInvoices();
            customer = booking.getCustomer();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE);
        accessToken = sharedPreferences.getString("access_code", "");
        currency_symbol = sharedPreferences.getString("currency_symbol", "");
        currency_acronym = sharedPreferences.getString("currency_acronym", "");

        if (publicAPIKey != null) {
            stripe = new Stripe(CustomerPayInvoiceStripeActivity.this, publicAPIKey);
        }
        // Copies the invoice's payments so a null list can be treated as empty.
        List<Payments> payments = new ArrayList<>();
        if (booking.getInvoices().getPayments() != null) {
            payments.addAll(booking.getInvoices().getPayments());
        }

        if (!payments.isEmpty()) {
            for (Payments items : payments) {
                // Any payment whose approval flag is not true counts as pending and is added to
                // unApprove.
                if (items.getIs_approved() != true) {
                    unApprove = unApprove + items.getAmount();
                }
            }
        }
        // The promo discount is subtracted only for a non-blank promo code. Example: quote 500,
        // paid 200, pending 50 and discount 30 give a balance of 220; without a code it is 250.
        if (promo_code != null && !promo_code.trim().equalsIgnoreCase("")) {
            balanceDue = booking.getQoute() - booking.getPaid_amount() - unApprove - promo_discount;
        } else {
            balanceDue = booking.getQoute() - booking.getPaid_amount() - unApprove;
        }
        // The balance is formatted with the shared formatter and parsed back, so balanceDue equals
        // the exact text shown and checkAmount compares like with like.
        String qty = CustomerUtils.precision5.format(balanceDue);
        // If the formatted text does not parse back, balanceDue keeps its unformatted value and
        // the currency symbol is left unset, but the text is still shown.
        try {
            balanceDue = Double.parseDouble(qty);
            tvCurrency.setText(CustomerUtils.fromHtml(currency_symbol));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvAmount.setText(qty);
        // Hides the keyboard on any touch down or up in the scroll view; returning false lets the
        // scroll view still handle the touch.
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
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The button is locked first, which also sets isSave so back presses are refused; it is
        // unlocked again only if validation fails, or later by the payment callbacks. Called on
        // the UI thread, runOnUiThread applies the lock at once, before collectData.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSubmitButtonState(false);
                collectData();
                boolean stripeCardIsValid = checkData();

                if (stripeCardIsValid) {
                    MsgWrapper.showRingProgress(pb_submit, tv_submit);
                    onStripePay();
                } else {
                    changeSubmitButtonState(true);
                }
            }
        });

        // Accepts an inserted chunk only if it is made up entirely of letters and spaces;
        // otherwise the whole chunk is dropped, so pasting "AB1" adds nothing. An empty source, as
        // in a deletion, always passes.
        edCardName.setFilters(new InputFilter[] { new InputFilter() {
            public CharSequence filter(CharSequence src, int start, int end,
                                       Spanned dst, int dstart, int dend) {
                if (src.equals("")) {
                    return src;
                }
                if (src.toString().matches("[a-zA-Z ]+")) {
                    return src;
                }
                return "";
            }
        } });
        // termsAgreed mirrors the checkbox and is the last gate in checkData.
        checkbox_agree_payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                termsAgreed = isChecked;
            }
        });
        // Tapping the agreement text fetches the terms and shows them in a dialog.
        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTermsAndConditions();
            }
        });
        tvWhatsThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecurityCodeDialog();
            }
        });

        // Launches the card scanner; its result fills the number and name fields in
        // onActivityResult.
        tv_scan_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new ScanCardIntent.Builder(CustomerPayInvoiceStripeActivity.this).build();
                // request code for the card scanner result handled in onActivityResult
                startActivityForResult(intent, 555);
            }
        });
        // Each watcher gives live error feedback for one field; the final validity is decided
        // again in checkData.
        edCardNumber.addTextChangedListener(new GenericTextWatcher(edCardNumber));
        edCardName.addTextChangedListener(new GenericTextWatcher(edCardName));
        ed_expiry_year.addTextChangedListener(new GenericTextWatcher(ed_expiry_year));
        ed_expiry_month.addTextChangedListener(new GenericTextWatcher(ed_expiry_month));
        edCvn.addTextChangedListener(new GenericTextWatcher(edCvn));

    }


    /**
     * Runs on a new thread so that building the card and the network calls after it stay off the
     * UI thread. The expiry strings are parsed to integers here; a year that is two characters but
     * not a number throws, and the catch block unlocks the button and shows the generic error.
     */
    public void onStripePay() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Card is built from the snapshot fields: number, parsed month and year, CVN,
                    // cardholder name, six empty strings and the currency acronym.
                    Card card = new
                            Card(
                            cardNumber,
                            Integer.valueOf(Integer.parseInt(expMonth)),
                            Integer.valueOf(Integer.parseInt(expYear)),
                            CVN,
                            cardName,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            currency_acronym);

                    // With "save card" checked, the card goes through the save path, which ends by
                    // calling onStripeSendTokenPayment itself; otherwise the payment token is
                    // created directly.
                    if (s_save_card.isChecked()) {
                        onStripeSaveCardToken(card);
                    } else {
                        onStripeSendTokenPayment(card);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    changeSubmitButtonState(true);
                    errorDialog(getString(R.string.something_went_wrong_disc));
                }
            }
        });
        thread.start();
    }


    /**
     * Asks Stripe to create a token from the card and reports back through the callback; on
     * success the token id becomes the gateway token of the payment request, and on error the
     * button is unlocked and the generic error dialog shown.
     */
    public void onStripeSendTokenPayment(Card card) {
        stripe.createToken(card, new
                TokenCallback() {
                    public void onSuccess(Token token) {
                        sendAddPaymentData(token);

                    }

                    public void onError(Exception error) {
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        changeSubmitButtonState(true);
                        errorDialog(getString(R.string.something_went_wrong_disc));
                    }
                });
    }

    /**
     * Creates the token that is used to save the card; the payment itself later uses a second
     * token created from the same Card object.
     */
    private void onStripeSaveCardToken(Card card) {
        stripe.createToken(card, new
                TokenCallback() {
                    public void onSuccess(Token token) {
                        sendCreditCardInfo(token, card, cardNumber);
                    }

                    public void onError(Exception error) {
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        changeSubmitButtonState(true);
                        errorDialog(getString(R.string.something_went_wrong_disc));
                    }
                });
    }

    /**
     * Posts the payment form on a worker thread and acts on the server's result type; every path
     * that ends the attempt unlocks the submit button and removes the progress ring.
     */
    public void sendAddPaymentData(Token token) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    FormBody.Builder builder = new FormBody.Builder();
                    // The received date is today, formatted with the shared view date format; the
                    // bank charge and tax fields are always sent as zero.
                    builder.add("received_date", CustomerUtils.sdfDateView.format(Calendar.getInstance().getTime()));
                    builder.add("bank_charges", "0");
                    // The amount is the comma-stripped text of the read-only amount field, which
                    // is the balance computed in onCreate.
                    builder.add("amount", "" + paymentAmount);
                    builder.add("description", "" + CustomerUtils.fixRequestObjects("" + comment));
                    builder.add("reference", "");
                    builder.add("amount_withheld", "0");
                    builder.add("withholding_tax", "0");
                    builder.add("is_acknowledgment", "0");
                    //customer
                    builder.add("booking_id", "" + booking.getId());
                    builder.add("gatewayToken", "" + token.getId());
                    builder.add("access_token", accessToken);
                    builder.add("user_role", "customer");
                    builder.add("customer_id", "" + booking.getCustomer().getId());
                    // Uses the same non-blank test as the balance calculation, so the code is sent
                    // exactly when its discount was subtracted.
                    if (promo_code != null && !promo_code.trim().equalsIgnoreCase("")) {
                        builder.add("promo_code", "" + promo_code);
                    }

                    // Blocking network call, which is why this method runs on its own thread; a
                    // null response falls through to the generic error branch below.
                    AddPaymentResponse addPaymentResponse = RequestWrapper.postGateWayCustomerAddPayment(builder);
                    if (addPaymentResponse != null) {
                        AddPaymentResponse.ResultObject resultObject = addPaymentResponse.getResultObject();
                        switch (resultObject.getType()) {
                            case error:
                                changeSubmitButtonState(true);
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog(resultObject.getMessage());
                                break;
                            case success:
                                changeSubmitButtonState(true);
                                try {
                                    // notvalid promo code
                                    if (promo_code != null && !promo_code.trim().equalsIgnoreCase("")) {
                                        CustomerSharedPreferenceConstant.setSharedPreferenceNotValidPromoCode(MainApplication.getContext(), promo_code);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Clears the payment values kept in shared preferences once the
                                // payment has gone through.
                                CustomerSharedPreferenceConstant.clearSharedPreferencePayment(CustomerPayInvoiceStripeActivity.this);
                                // refresh invoice
                                if (resultObject.getResultAllBookingObject() != null) {
                                    ArrayList<Booking> bookings = resultObject.getResultAllBookingObject().getBookings();
                                    if (bookings != null && bookings.size() > 0) {
                                        CustomerUtils.booking = bookings.get(0);
                                        // send result back to invoice
                                        Intent data = new Intent();
                                        data.putExtra("booking", (Parcelable) bookings.get(0));
                                        setResult(RESULT_OK, data);
                                    }
                                }
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                // Confirmation reads "payment of" plus symbol and amount,
                                // formatted with the two-place precision formatter, and closes the
                                // screen with the slide animation when OK is tapped.
                                showDialog(getString(R.string.Success), getString(R.string.payment_of)
                                                + CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(Double.parseDouble(paymentAmount)) + "  " + getString(R.string.processed_successfully),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                            }
                                        });
                                break;
                            // The invoice is already paid: the server's message is shown and the
                            // screen stays open with the button unlocked.
                            case fully_Paid:
                                changeSubmitButtonState(true);
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                showDialog(getString(R.string.Error), resultObject.getMessage(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                break;
                        }
                    } else {
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        changeSubmitButtonState(true);
                        errorDialog(getString(R.string.something_went_wrong_disc));
                    }
                } catch (Exception e) {
                    changeSubmitButtonState(true);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    e.printStackTrace();
                    errorDialog(getString(R.string.something_went_wrong_disc));
                }

            }
        });
        thread.start();
    }

    /**
     * Stores the tokenized card against the customer, then starts the payment. The card title
     * string is read from MainApplication.sLastActivity before the thread starts.
     */
    private void sendCreditCardInfo(Token token, Card card, String cardNumber) {
        String card_title = MainApplication.sLastActivity.getString(R.string.personal);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The access token and customer id are read fresh from preferences here; the
                // customer id defaults to 0 when it is missing.
                SharedPreferences sharedPreferences = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE);
                String accessToken = sharedPreferences.getString("access_code", "");
                int customer_id = sharedPreferences.getInt("customer_id", 0);

                FormBody.Builder builder = new FormBody.Builder();

                builder.add("company_name", Constants.COMPANY_NAME);
                builder.add("company_id", Constants.COMPANY_ID);
                builder.add("user_role", "customer");
                // The card type sent is whatever CustomerUtils.cardNumberValidation returns for
                // the raw card number.
                builder.add("card_type", CustomerUtils.cardNumberValidation(cardNumber));
                builder.add("card_title", card_title);
                builder.add("token", "" + token.getId());
                builder.add("customer_id", "" + customer_id);
                builder.add("is_logged_in", "1");
                builder.add("access_token", accessToken);

                try {
                    // The response of the save request is not inspected; only a thrown exception
                    // changes what the user sees.
                    RequestWrapper.postCustomerGateWayAddPayment(builder);
                } catch (Exception e) {
                    e.printStackTrace();
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    changeSubmitButtonState(true);
                    errorDialog(getString(R.string.something_went_wrong_disc));
                }
                // Runs after the save attempt in every case, creating a second token from the same
                // card for the payment itself.
                onStripeSendTokenPayment(card);
            }
        });
        thread.start();
    }

    /**
     * Copies the form into the snapshot fields. noNullObjects turns an empty number, CVN, name or
     * amount into "0"; the expiry and comment are taken as they are. Commas are stripped from the
     * amount, so "1,250.50" becomes "1250.50".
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
     * Set only by the agreement checkbox listener; starts false, so a payment is refused until the
     * box is ticked.
     */
    boolean termsAgreed = false;


    /**
     * Runs every check rather than stopping at the first failure, so all field errors are shown
     * together, and returns true only if every field passes and the terms were agreed. It reads
     * the views directly, not the snapshot from collectData.
     */
    private boolean checkData() {
        tv_error_expDate_exMonth_cvn.setText("");
        tv_error_cvn.setText("");
        boolean isValidAll = true;
        // The amount must be non-empty and no greater than balanceDue.
        if (tvAmount.getText().length() > 0 && checkAmount()) {
        } else {
            isValidAll = false;
        }
        if (edCardNumber.getText().toString().length() <= 0) {
            til_card_number.setError(getString(R.string.please_fill_in_card_number));
            isValidAll = false;
        } else {
            til_card_number.setErrorEnabled(false);
        }
        if (edCardName.getText().toString().length() <= 0) {
            til_card_name.setError(getString(R.string.please_enter_the_cardholder_name));
            isValidAll = false;
        } else {
            til_card_name.setErrorEnabled(false);
        }
        // The security code needs at least three characters; there is no upper bound here.
        if (edCvn.getText().toString().length() < 3) {
            tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
            isValidAll = false;
        }
        //check expiryDate
        String month = ed_expiry_month.getText().toString();
        // The month must be exactly two characters and between 1 and 12. The year is checked only
        // for length.
        if (month.length() != 2 || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
            // Examples: "07" passes, "7" fails on length, "00" and "13" fail on range.
            tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
            isValidAll = false;
        }
        String year = ed_expiry_year.getText().toString();
        // Shares the error view with the month check, so one message covers either failure.
        if (year.length() != 2) {
            tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
            isValidAll = false;
        }
        // Both error views are shown or hidden together, depending on whether any field failed.
        if (!isValidAll) {
            tv_error_expDate_exMonth_cvn.setVisibility(View.VISIBLE);
            tv_error_cvn.setVisibility(View.VISIBLE);
        } else {
            tv_error_expDate_exMonth_cvn.setVisibility(View.GONE);
            tv_error_cvn.setVisibility(View.GONE);
        }
        // Checked after the field errors have been displayed, so missing agreement only adds the
        // snackbar and never hides the other messages.
        if (!termsAgreed) {
            Snackbar.make(tv_submit, getString(R.string.i_agree_payment_validation), Snackbar.LENGTH_LONG).show();
            return false;
        }
        return isValidAll;
    }

    /**
     * Reports whether the text parses as a double, logging the parsed value when it does.
     */
    public boolean isDouble(String str) {
        try {
            Log.i("x", "" + Double.parseDouble(str));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Example: with a balance of 220, "220" and "219.99" pass and "220.01" fails. The amount field
     * is read-only, so normally it holds exactly the formatted balance.
     */
    private boolean checkAmount() {
        boolean check;
        if (isDouble(tvAmount.getText().toString()))
            check = Double.parseDouble(tvAmount.getText().toString()) <= balanceDue;
        else
            check = Integer.parseInt(tvAmount.getText().toString()) <= balanceDue;
        return check;
    }

    boolean isSave = false; // true while a payment is being submitted

    /**
     * While a payment is running (isSave true) the back action is refused with a "please wait"
     * snackbar; otherwise the screen simply finishes.
     */
    @Override
    public void onBackPressed() {
        CustomerUtils.hideMyKeyboard(taBack);
        if (isSave) {
            Snackbar.make(taBack, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
            return;
        }
        finish();
    }

    /**
     * Treats null or empty input as "0" so the snapshot fields are never empty.
     */
    private String noNullObjects(String string) {
        if (string == null || string.isEmpty()) {
            string = "0";
        }
        return string;
    }

    /**
     * Callable from any thread, since the work is posted to the UI thread. It always unlocks the
     * submit button, but shows the dialog only when MainApplication.sLastActivity is an instance
     * of this activity; both dialog buttons just dismiss, so "retry" means tapping submit again.
     */
    public void errorDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    changeSubmitButtonState(true);
                    if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof CustomerPayInvoiceStripeActivity) {
                        new AlertDialog.Builder(CustomerPayInvoiceStripeActivity.this)
                                .setTitle(getResources()
                                        .getString(R.string.something_went_wrong))
                                .setMessage(msg)
                                .setPositiveButton(getResources()
                                                .getString(R.string.retryc),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton(getResources()
                                        .getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .create().show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Posts a one-button dialog to the UI thread so the worker threads can show results; the given
     * listener handles OK.
     */
    private void showDialog(final String title, final String message, final DialogInterface.OnClickListener OnClickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(CustomerPayInvoiceStripeActivity.this).setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, OnClickListener).show();
            }
        });
    }

    /**
     * Explains the security code; the positive button also clears the CVN field.
     */
    private void showSecurityCodeDialog() {
        try {
            new AlertDialog.Builder(CustomerPayInvoiceStripeActivity.this)
                    .setTitle(getResources()
                            .getString(R.string.security_code))
                    .setMessage(getResources().getString(R.string.card_verification_number))
                    .setPositiveButton(getResources()
                                    .getString(R.string.resetc),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    edCvn.setText("");
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(getResources()
                                    .getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Locks or unlocks the submit and add-payment buttons and keeps isSave in step, always on the
     * UI thread. Locked, the background uses alpha 50 out of 255, about 20% opacity of the primary
     * colour.
     */
    private void changeSubmitButtonState(final Boolean state) {
        CustomerPayInvoiceStripeActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!state) {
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
     * Fetches the customer's terms on a worker thread and shows them in
     * PaymentTermsAndConditionDialog. The dialog appears only for an authorised response with a
     * non-blank result; every path, including being offline and exceptions, hides the progress
     * bar.
     */
    private void getTermsAndConditions() {
        if (MainApplication.isConnected) {
            Thread getTermsAndConditionsThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showProgress();
                        // Looked up by the id of the booking's customer, so it needs the booking
                        // from the extras.
                        CustomerTermsAndConditionsResponse customerTermsAndConditionsResponse = RequestWrapper.getTermsAndConditions(booking.getCustomer().getId());
                        if (customerTermsAndConditionsResponse != null && customerTermsAndConditionsResponse.getAuthrezed()) {
                            if (!customerTermsAndConditionsResponse.getResult().trim().equalsIgnoreCase("")) {
                                dismissProgress();
                                if (MainApplication.sLastActivity != null) {
                                    // The dialog is shown through whichever activity
                                    // MainApplication.sLastActivity holds at that moment, using
                                    // its fragment manager.
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                PaymentTermsAndConditionDialog.getInstance(customerTermsAndConditionsResponse)
                                                        .show(MainApplication.sLastActivity.getSupportFragmentManager(), "PAYMENTTERMS");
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
            });
            getTermsAndConditionsThread.start();
        } else {
            dismissProgress();
        }
    }

    /**
     * Posts through MainApplication.sLastActivity's UI thread, but the view it changes is this
     * activity's terms progress bar.
     */
    public void showProgress() {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_payment_terms.setVisibility(View.VISIBLE);
            }
        });
    }

    public void dismissProgress() {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_payment_terms.setVisibility(View.GONE);
            }
        });
    }

    /**
     * One watcher class serves all five fields, choosing its check by the watched view's id; only
     * afterTextChanged does any work.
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

                case R.id.ed_card_number:
                    if (edCardNumber.getText().toString().length() <= 0) {
                        til_card_number.setError(getString(R.string.please_fill_in_card_number));
                    } else {
                        til_card_number.setErrorEnabled(false);
                    }
                    // After the empty check, the text and the field are passed to
                    // Utils.cardNumberValidation on every edit.
                    Utils.cardNumberValidation(editable.toString(), edCardNumber);
                    break;

                case R.id.ed_card_name:
                    if (edCardName.getText().toString().length() <= 0) {
                        til_card_name.setError(getString(R.string.please_enter_the_cardholder_name));
                    } else {
                        til_card_name.setErrorEnabled(false);
                    }
                    break;
                // Month and year share one rule: the message shows while either is empty. The
                // two-digit and range checks happen only in checkData.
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

                // The live check only flags an empty code; the three-character minimum is enforced
                // in checkData.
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
     * Handles the scanner result for request code 555; other request codes are ignored. Setting
     * the fields' text also fires their watchers, so the scanned values are checked like typed
     * ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 555) {
            if (resultCode == RESULT_OK) {
                // Successful scan: fill in the card number and holder name
                if (data != null) {
                    // A missing result extra leaves both fields set to empty strings, and a scan
                    // without a holder name clears the name field.
                    cards.pay.paycardsrecognizer.sdk.Card scanResult = data.getParcelableExtra("RESULT_PAYCARDS_CARD");
                    String cardNumber = "";
                    String cardholderName = "";

                    if (scanResult != null) {
                        cardNumber = scanResult.getCardNumber();
                        if (scanResult.getCardHolderName() != null) {
                            cardholderName = scanResult.getCardHolderName();
                        }
                    }
                    edCardNumber.setText(cardNumber);
                    edCardName.setText(cardholderName);
                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.i(TAG, "Scan canceled");
            } else {
                Log.i(TAG, "Scan failed");
            }
        }
    }

}
