/*
 * Takes a card payment for a booking's outstanding invoice balance by turning the card details
 * into a payment token through the Accept SDK and posting that token to the app's server. onCreate
 * reads the gateway keys, promo data and booking from the launching intent, computes the balance
 * due, fixes the amount field to it and wires up the form. A valid submit goes one of two ways. If
 * the save-card box is ticked, the card is tokenized and posted as a saved card by
 * sendCreditCardInfo, which then calls performPayment; otherwise performPayment runs directly.
 * Each payment token arrives in onEncryptionFinished, and sendAddPaymentData sends it on a worker
 * thread and reports the outcome through dialogs posted to the UI thread. The isSave flag is
 * raised on submit and cleared when a payment result or tokenization error comes back, and it
 * blocks the back button in between.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Payments;
import au.jallemex.app.dialog.General_dialog;
import au.jallemex.app.interfaces.DialogAction;
import au.jallemex.customer.activity.CustomerBaseActivity;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.AcceptSDKApiClient;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.CardData;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.ClientKeyBasedMerchantAuthentication;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.CustomerErrorTransactionResponse;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.EncryptTransactionCallback;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.EncryptTransactionObject;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.TransactionObject;
import au.jallemex.customer.dialog.PaymentTermsAndConditionDialog;
import au.jallemex.customer.response.CustomerTermsAndConditionsResponse;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import cards.pay.paycardsrecognizer.sdk.Card;
import cards.pay.paycardsrecognizer.sdk.ScanCardIntent;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.authorize.acceptsdk.datamodel.transaction.TransactionType;
import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;

import okhttp3.FormBody;

/**
 * Serves as its own EncryptTransactionCallback for the payment token, while performSaveCard uses a
 * separate callback. Also acts as a DialogAction, whose okLister closes the screen.
 */
public class CustomerPayInvoiceAuthorizedNetActivity extends CustomerBaseActivity implements DialogAction, EncryptTransactionCallback {
    private String TAG = CustomerPayInvoiceAuthorizedNetActivity.class.getSimpleName();
    TextView tvCurrency;
    private EditText tvAmount;
    private TextView edComment;
    private TextInputEditText edCardName, edCardNumber, ed_expiry_month, ed_expiry_year, edCvn;
    private TextInputLayout til_card_name, til_card_number;
    private ProgressBar pb_submit;
    private TextView tv_submit, tv_error_cvn, tv_error_expDate_exMonth_cvn, taBack;
    private String currency_symbol;
    /**
     * Sum of the amounts of this booking's payments whose is_approved flag is false. It is filled
     * once in onCreate and subtracted from the balance due.
     */
    private double unApprove = 0;
    /**
     * Upper limit used by checkAmount. It holds the quote minus the paid amount, the pending
     * amount and any promo discount, and is rounded through CustomerUtils.precision5 so it matches
     * the amount field's text.
     */
    private double balanceDue = 0;
    Booking booking;
    private CheckBox s_save_card;
    /**
     * Mirrors checkbox_agree_payment; checkData refuses to submit while this is false.
     */
    boolean termsAgreed = false;
    CheckBox checkbox_agree_payment;
    /**
     * Gateway credentials taken from the intent. They are used only in
     * initializeMembersFromContext to build the merchant authentication.
     */
    String publicAPIKey;
    String loginAPIKey;
    String promo_code;
    private TextView tv_terms;
    private TextView tv_scan_card;
    private ProgressBar pb_payment_terms;
    /**
     * Subtracted from the balance only when promo_code is non-blank. It defaults to 0 when the
     * intent has no such extra.
     */
    double promo_discount;

    /**
     * True from a valid submit until a payment result or tokenization error arrives. While it is
     * set, onBackPressed shows a wait message instead of closing. It is written from worker
     * threads as well as from the UI thread.
     */
    private boolean isSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_payment);
        // The extras are read first because initializeMembersFromContext and the balance
        // calculation below depend on them. A failure here is only printed, which leaves the
        // affected fields null.
        if (getIntent() != null) {
            try {
                loginAPIKey = getIntent().getStringExtra("loginAPIKey");
                publicAPIKey = getIntent().getStringExtra("publicAPIKey");
                promo_code = getIntent().getStringExtra("promo_code");
                promo_discount = getIntent().getDoubleExtra("promo_discount", 0);
                booking = getIntent().getParcelableExtra("booking");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        TextView actionbar_add_refund_tvRefund = findViewById(R.id.actionbar_add_refund_tvRefund);
        tvAmount = findViewById(R.id.tv_amount);
        TextView tv_helper_activity_take_payment = findViewById(R.id.tv_helper_activity_take_payment);
        edCardName = findViewById(R.id.ed_card_name);
        edCardNumber = findViewById(R.id.ed_card_number);

        til_card_name = findViewById(R.id.til_card_name);
        til_card_number = findViewById(R.id.til_card_number);

        tv_error_expDate_exMonth_cvn = findViewById(R.id.tv_error_expDate_exMonth_cvn);
        tv_error_cvn = findViewById(R.id.tv_error_cvn);
        ed_expiry_month = findViewById(R.id.ed_expiry_month);
        ed_expiry_year = findViewById(R.id.ed_expiry_year);
        edCvn = findViewById(R.id.ed_cvn);
        TextView tv_whats_this = findViewById(R.id.tv_whats_this);
        edComment = findViewById(R.id.ed_comment);
        TextView tv_add_payment = findViewById(R.id.tv_add_payment_activity_take_payment);
        pb_submit = findViewById(R.id.pb_submit);
        tv_submit = findViewById(R.id.tv_submit_activity_take_payment);
        s_save_card = findViewById(R.id.s_save_card);
        tvCurrency = findViewById(R.id.tv_currency_activity_take_payment);
        TextView txtTitle = findViewById(R.id.txtTitle);
        taBack = findViewById(R.id.ta_back);
        tv_scan_card = findViewById(R.id.tv_scan_card);


        pb_payment_terms = findViewById(R.id.pb_payment_terms);
        tv_terms = findViewById(R.id.tv_terms);
        checkbox_agree_payment = findViewById(R.id.checkbox_agree_payment);
        // The terms line is built from the agree text, then the app name, then a
        // terms-and-conditions span coloured with a fixed ARGB value. The click listener set on
        // tv_terms below covers the whole line, not just the coloured span.
        String agree_term_text = getString(R.string.i_agree_payment) + " " + getString(R.string.app_name) + " ";
        String agree_term_and_condition = getString(R.string.terms_and_conditions);

        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString ss = new SpannableString(agree_term_and_condition);
        ss.setSpan(new ForegroundColorSpan(0xFF15AEEF), 0, agree_term_and_condition.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(agree_term_text);
        spannableStringBuilder.append(ss);

        tv_terms.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

        setSupportActionBar(toolbar);
        // The amount cannot be typed. Disabling the field and giving it TYPE_NULL keeps it equal
        // to the computed balance, which is what checkAmount compares against.
        tvAmount.setEnabled(false);
        tvAmount.setInputType(InputType.TYPE_NULL);

        // Each watcher is keyed on its field's view id and only updates error messages while the
        // user types. Whether the form may be submitted is decided by checkData alone.
        edCardNumber.addTextChangedListener(new GenericTextWatcher(edCardNumber));
        edCardName.addTextChangedListener(new GenericTextWatcher(edCardName));
        ed_expiry_year.addTextChangedListener(new GenericTextWatcher(ed_expiry_year));
        ed_expiry_month.addTextChangedListener(new GenericTextWatcher(ed_expiry_month));
        edCvn.addTextChangedListener(new GenericTextWatcher(edCvn));

        txtTitle.setText(getResources().getString(R.string.pay_now));
        actionbar_add_refund_tvRefund.setText(getResources().getString(R.string.submit));
        actionbar_add_refund_tvRefund.setVisibility(View.GONE);
        tv_helper_activity_take_payment.setText(R.string.customer_payment_amount);

        tv_add_payment.setVisibility(View.GONE);
        s_save_card.setVisibility(View.VISIBLE);

        // Must run after the extras are read, since it needs loginAPIKey and publicAPIKey.
        initializeMembersFromContext();

        // Switches the submit label between save-and-submit and plain submit, so the button shows
        // which path the click will take.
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


        // Copying into a fresh list treats a null payment list as empty. The loop then totals only
        // the payments not yet approved.
        final List<Payments> payments = new ArrayList<Payments>();
        if (booking.getInvoices().getPayments() != null) {
            payments.addAll(booking.getInvoices().getPayments());
        }
        for (Payments payment : payments) {
            if (!payment.getIs_approved()) {
                unApprove = unApprove + payment.getAmount();
            }
        }
        // For example, a quote of 200 with 50 paid, 30 awaiting approval and a promo discount of
        // 20 leaves 100 due. Without a non-blank promo_code the discount is ignored and 120 is
        // due.
        if (promo_code != null && !promo_code.trim().equalsIgnoreCase("")) {
            balanceDue = booking.getQoute() - booking.getPaid_amount() - unApprove - promo_discount;
        } else {
            balanceDue = booking.getQoute() - booking.getPaid_amount() - unApprove;
        }


        // The balance is formatted once, and the same string is both shown in the amount field and
        // parsed back into balanceDue. The field text and the stored limit therefore hold the same
        // rounded value when checkAmount compares them.
        String result = CustomerUtils.precision5.format(balanceDue);

        try {
            balanceDue = Double.parseDouble(result);
            // The currency symbol is stored under CUSTOMER_SETTING and passed through fromHtml, so
            // an HTML entity stored there is rendered as its symbol.
            currency_symbol = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE).getString("currency_symbol", "");
            tvCurrency.setText(CustomerUtils.fromHtml(currency_symbol));

        } catch (Exception e) {
            e.printStackTrace();
        }

        tvAmount.setText(result);


        taBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // cardholder name accepts only letters and spaces
        edCardName.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An empty source is a deletion and is let through. Otherwise the whole inserted
                // chunk is kept only if all its characters are letters or spaces, so pasting "Ann
                // 2" inserts nothing rather than "Ann ".
                if (source.equals("")) { // for backspace
                    return source;
                }
                if (source.toString().matches("[a-zA-Z ]+")) { // if entered characters are letters or spaces
                    return source;
                }
                return "";
            }
        }
        });

        // On a valid form with a connection, the progress ring replaces the button and isSave is
        // raised before any network work starts. When offline, nothing is started and only the
        // no-connection message is shown.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkData()) {
                    if (MainApplication.isConnected) {
                        MsgWrapper.showRingProgress(pb_submit, tv_submit);
                        isSave = true;
                        // The save-card path tokenizes the card once for storing it, and
                        // performPayment later requests a second token for the charge itself.
                        if (s_save_card.isChecked()) {
                            performSaveCard();
                        } else {
                            performPayment();
                        }

                    } else {
                        MsgWrapper.MsgNoInternetConnection();
                    }

                }
            }
        });


        // Keeps termsAgreed in step with the checkbox; checkData reads only the field, not the
        // view.
        checkbox_agree_payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                termsAgreed = isChecked;
            }
        });

        // Tapping the terms text fetches the terms from the server each time rather than showing a
        // cached copy.
        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTermsAndConditions();
            }
        });

        tv_whats_this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSecurityCodeDialog();
            }
        });

        tv_scan_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new ScanCardIntent.Builder(CustomerPayInvoiceAuthorizedNetActivity.this).build();
                // The scanner's result comes back to onActivityResult, matched by MY_REQUEST_CODE.
                startActivityForResult(intent, MY_REQUEST_CODE);
            }
        });


    }


    /**
     * Builds the Accept SDK client for the production environment with a connection timeout of
     * 4000, and builds the client-key merchant authentication from the intent keys. A failure is
     * printed and leaves the matching field unset. If apiClient is unset, the later token request
     * throws the NullPointerException that performPayment and performSaveCard catch.
     */
    private void initializeMembersFromContext() {
        String apiLoginId = loginAPIKey;
        String clientKey = publicAPIKey;

        try {
            apiClient = new AcceptSDKApiClient.Builder(this, AcceptSDKApiClient.Environment.PRODUCTION).connectionTimeout(4000).build();
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
        try {
            merchantAuthentication = ClientKeyBasedMerchantAuthentication.createMerchantAuthentication(apiLoginId, clientKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both are set once by initializeMembersFromContext and shared by every token request made
     * from this screen.
     */
    private AcceptSDKApiClient apiClient;
    private ClientKeyBasedMerchantAuthentication merchantAuthentication;

    /**
     * Tokenizes the current form fields with this activity as the callback, so the result lands in
     * onEncryptionFinished or onErrorReceived. The fields are read at call time, which includes
     * when sendCreditCardInfo calls this from its worker thread.
     */
    private void performPayment() {
        try {
            EncryptTransactionObject transactionObject = prepareTransactionObject();
            apiClient.getTokenWithRequest(transactionObject, this);
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Does nothing when offline. Otherwise it tokenizes the card with a one-off callback. On
     * success that callback posts the card through sendCreditCardInfo, using the name, number and
     * expiry as they stand when the token returns. Errors go to the activity's own
     * onErrorReceived, so progress and isSave are reset the same way as for a payment.
     */
    private void performSaveCard() {
        if (MainApplication.isConnected) {
            try {
                EncryptTransactionObject transactionObject = prepareTransactionObject();
                EncryptTransactionCallback callback = new EncryptTransactionCallback() {
                    @Override
                    public void onEncryptionFinished(EncryptTransactionResponse response) {
                        sendCreditCardInfo(response.getDataDescriptor(), response.getDataValue(), edCardName.getText().toString(), edCardNumber.getText().toString(), ed_expiry_month.getText().toString(), ed_expiry_year.getText().toString());
                    }

                    @Override
                    public void onErrorReceived(CustomerErrorTransactionResponse error) {
                        CustomerPayInvoiceAuthorizedNetActivity.this.onErrorReceived(error);
                    }
                };

                apiClient.getTokenWithRequest(transactionObject, callback);
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            }
        }
    }

    private CardData prepareCardDataFromFields() {
        // The builder takes number, month and year in that order; the CVV and holder name are
        // added by chained calls.
        CardData cardData = new CardData.Builder(edCardNumber.getText().toString(), ed_expiry_month.getText().toString(), ed_expiry_year.getText().toString())
                .cvvCode(edCvn.getText().toString()).cardHolderName(edCardName.getText().toString()).build();
        return cardData;
    }

    private EncryptTransactionObject prepareTransactionObject() {
        CardData cardData = prepareCardDataFromFields();
        // A new encryption transaction is built on every call, pairing freshly read card data with
        // the shared merchantAuthentication.
        EncryptTransactionObject transaction = TransactionObject.createTransactionObject(TransactionType.SDK_TRANSACTION_ENCRYPTION).cardData(cardData)
                .merchantAuthentication(merchantAuthentication).build();

        return transaction;
    }

    /**
     * Returns true when Double.parseDouble accepts the text and false on NumberFormatException;
     * the parsed value itself is only logged.
     */
    public boolean isDouble(String str) {
        try {
            double answer = Double.parseDouble(str);
            Log.i("x", "" + answer);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Accepts the amount when it is no larger than balanceDue. Because the field is fixed to the
     * rounded balance, the usual case compares equal values: text "100" against a balanceDue of
     * 100.0 passes.
     */
    private boolean checkAmount() {
        double isDouble;
        if (isDouble(tvAmount.getText().toString())) {
            isDouble = Double.parseDouble(tvAmount.getText().toString());
            if (isDouble <= balanceDue) {
                return true;
            }
        } else {
            isDouble = Integer.parseInt(tvAmount.getText().toString());
            if (isDouble <= balanceDue) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows the generic failure dialog on the UI thread of MainApplication.sLastActivity, so it
     * can be called from worker threads. The progress ring is stopped first. The dialog appears
     * only while that activity is an instance of this class, and both Retry and Cancel just
     * dismiss it, leaving the form ready for another submit.
     */
    public void errorDialog() {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof CustomerPayInvoiceAuthorizedNetActivity) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                            builder.setTitle(getResources().getString(R.string.something_went_wrong)).setMessage(getResources().getString(R.string.something_went_wrong_disc)).setPositiveButton(getResources().getString(R.string.retryc), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        ex.printStackTrace();
                    }
                }
            });
    }

    private void showSecurityCodeDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(CustomerPayInvoiceAuthorizedNetActivity.this);
            // The positive button clears the CVN field before closing; the negative button only
            // closes.
            builder.setTitle(getResources().getString(R.string.security_code)).setMessage(getResources().getString(R.string.card_verification_number)).setPositiveButton(getResources().getString(R.string.resetc), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    edCvn.setText("");
                    dialog.dismiss();
                }
            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Checks every field in turn and reports all problems at once rather than stopping at the
     * first. The shared error texts are cleared up front so that messages from an earlier attempt
     * do not linger.
     */
    private boolean checkData() {

        boolean isValid = true;

        tv_error_expDate_exMonth_cvn.setText("");
        tv_error_cvn.setText("");
        // The amount is checked first, so it may set isValid directly. Every later check can only
        // lower it to false.
        if ((tvAmount.getText().length() <= 0)) {
            isValid = false;
        } else {
            if (checkAmount()) {
                isValid = true;
            } else {
                isValid = false;
            }
        }

        if (edCardNumber.getText().toString().length() <= 0) {
            til_card_number.setError(getString(R.string.please_fill_in_card_number));
            isValid = false;
        } else {
            til_card_number.setErrorEnabled(false);
        }

        if (edCardName.getText().toString().length() <= 0) {
            til_card_name.setError(getString(R.string.please_enter_the_cardholder_name));
            isValid = false;
        } else {
            til_card_name.setErrorEnabled(false);
        }

        // The CVN needs at least three characters; no upper length is checked here.
        if (edCvn.getText().toString().length() < 3) {
            tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
            isValid = false;
        }


        // The month must be exactly two characters and between 1 and 12, for example "07".
        if (ed_expiry_month.getText().toString().length() == 2 && Integer.parseInt(ed_expiry_month.getText().toString()) >= 1 && Integer.parseInt(ed_expiry_month.getText().toString()) <= 12) {

            // With a valid month such as "07", the year must also be exactly two characters. A
            // month like "7" or "13" goes straight to the two-digit error below.
            if (ed_expiry_year.getText().toString().length() == 2) {
                if (ed_expiry_year.getText().toString().equalsIgnoreCase(" ")) {
                    tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                    isValid = false;
                } else {
                    try {
                        String expirationYear = ed_expiry_year.getText().toString();
                        Calendar calendar = Calendar.getInstance();
                        int currentYear = calendar.get(Calendar.YEAR);  // year should be of stringtype "yy" only
                        // substring(2) keeps the last two digits of the four-digit calendar year
                        // so it can be compared with the two-digit entry. If that value is 30, an
                        // entry of 29 is rejected with year_exp_error while 30 passes.
                        String currentYearStr = String.valueOf(currentYear).substring(2);
                        int currentYearInt = Integer.parseInt(currentYearStr);
                        int expYearInt = Integer.parseInt(expirationYear);
                        if (expYearInt < currentYearInt) {
                            tv_error_expDate_exMonth_cvn.setText(getString(R.string.year_exp_error));
                            isValid = false;

                        }
                    } catch (Exception e) {
                        // A year that cannot be parsed as an integer is reported with the same
                        // two-digit message and fails validation.
                        e.printStackTrace();
                        isValid = false;
                        tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                    }
                }

            } else {
                tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                isValid = false;
            }
        } else {
            tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
            isValid = false;
        }


        // Both error views are shown or hidden together, based on the overall result of the field
        // checks.
        if (isValid) {
            tv_error_expDate_exMonth_cvn.setVisibility(View.GONE);
            tv_error_cvn.setVisibility(View.GONE);
        } else {
            tv_error_expDate_exMonth_cvn.setVisibility(View.VISIBLE);
            tv_error_cvn.setVisibility(View.VISIBLE);
        }
        // The terms check runs after the field checks and reports through its own snackbar, so a
        // form that is otherwise valid is still refused until the box is ticked.
        if (!termsAgreed) {
            isValid = false;
            Snackbar.make(tv_submit, getString(R.string.i_agree_payment_validation), Snackbar.LENGTH_LONG).show();
        }
        return isValid;
    }

    @Override
    public void okLister() {
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onBackPressed() {
        CustomerUtils.hideMyKeyboard(taBack);
        if (isSave) {
            Snackbar.make(taBack, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }

    }

    /**
     * Passes the outcome to General_dialog through a bundle of isSuccess, isPayInvoice (set to
     * true), type and message. The dialog is shown on sLastActivity's UI thread so that worker
     * threads can call this.
     */
    public void showMessage(final String messageType, final String msg, final boolean isSuccess) {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isSuccess", isSuccess);
                        bundle.putBoolean("isPayInvoice", true);
                        bundle.putString("type", "" + messageType);
                        bundle.putString("message", msg);
                        General_dialog dialog = new General_dialog();
                        dialog.show(getSupportFragmentManager(), "checkout");
                        dialog.setArguments(bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
            });
    }

    /**
     * Posts the tokenized payment on a new thread so the network call stays off the UI thread.
     * Called from onEncryptionFinished with the token's descriptor and value, the amount from the
     * field and the comment text.
     */
    public void sendAddPaymentData(final String dataDescriptor, final String token, final double amount, final String comment_payment) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    // The access code and currency symbol are read again on the worker thread, so
                    // the success message uses the stored symbol as it stands at that moment.
                    SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE);
                    String access_token = prefs.getString("access_code", "");
                    String currency_symbol = prefs.getString("currency_symbol", "");
                    FormBody.Builder postData = new FormBody.Builder();
                    // received_date is the current time formatted with CustomerUtils.sdfDateView.
                    // Bank charges, withholding and acknowledgment are sent as fixed zeros.
                    postData.add("received_date", CustomerUtils.sdfDateView.format(Calendar.getInstance().getTime()));
                    postData.add("bank_charges", "0");
                    postData.add("amount", "" + amount);
                    postData.add("description", "" + CustomerUtils.fixRequestObjects("" + comment_payment));
                    postData.add("reference", "");
                    postData.add("amount_withheld", "0");
                    postData.add("withholding_tax", "0");
                    postData.add("is_acknowledgment", "0");
                    postData.add("booking_id", "" + booking.getId());
                    postData.add("gatewayToken", "" + token);
                    postData.add("gateway_autorize_descriptor", "" + dataDescriptor);
                    postData.add("access_token", access_token);
                    postData.add("user_role", "customer");
                    postData.add("customer_id", "" + booking.getCustomer().getId());
                    // The promo code is sent under the same non-blank test used in onCreate, so
                    // the code goes with the request exactly when its discount was taken off the
                    // amount.
                    if (promo_code != null && !promo_code.trim().equalsIgnoreCase("")) {
                        postData.add("promo_code", "" + promo_code);
                    }
                    AddPaymentResponse response = RequestWrapper.postGateWayAddPaymentCustomer(postData);
                    if (response != null) {
                        AddPaymentResponse.ResultObject resultObject = response.getResultObject();
                        // A response with a null result object would throw here and end in the
                        // catch block below, which shows the error dialog.
                        switch (resultObject.getType()) {
                            case success:
                                // On success the stored payment preferences are cleared before the
                                // booking result is handed back.
                                isSave = false;
                                CustomerSharedPreferenceConstant.clearSharedPreferencePayment(CustomerPayInvoiceAuthorizedNetActivity.this);
                                // The first returned booking replaces CustomerUtils.booking and
                                // becomes this activity's RESULT_OK data. With no bookings
                                // returned, no result is set.
                                if (resultObject.getResultAllBookingObject() != null) {
                                    ArrayList<Booking> bookings = resultObject.getResultAllBookingObject().getBookings();
                                    if (bookings != null && bookings.size() > 0) {
                                        CustomerUtils.booking = bookings.get(0);
                                        Intent intent = new Intent();
                                        intent.putExtra("booking", (Parcelable) bookings.get(0));
                                        setResult(RESULT_OK, intent);
                                    }
                                }

                                try {
                                    // After a successful payment the used promo code is recorded
                                    // through setSharedPreferenceNotValidPromoCode. A failure
                                    // there is printed and does not stop the success message.
                                    if (promo_code != null && !promo_code.trim().equalsIgnoreCase("")) {
                                        CustomerSharedPreferenceConstant.setSharedPreferenceNotValidPromoCode(MainApplication.getContext(), promo_code);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                // The message is built from payment_of, the stored currency
                                // symbol, the amount formatted with CustomerUtils.precision, and
                                // processed_successfully.
                                showMessage(getResources().getString(R.string.Success), getResources().getString(R.string.payment_of) + CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(amount) + "  " + getResources().getString(R.string.processed_successfully), true);
                                break;

                            // fully_Paid gets the same generic error dialog as error; neither
                            // result type has its own message.
                            case fully_Paid:
                                isSave = false;
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog();
                                break;

                            case error:
                                isSave = false;
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog();
                                break;
                        }


                    } else {
                        // A null response counts as a failure: isSave is cleared so the user can
                        // leave or retry.
                        isSave = false;
                        errorDialog();
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);

                    }
                } catch (Exception ex) {
                    // Any exception in building or sending the request, or in handling the
                    // response, is recorded to Crashlytics and handled like a failed payment.
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                    isSave = false;
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    errorDialog();
                }

            }
        });
        thread.start();
    }


    /**
     * Live per-field feedback. The watched view's id selects the branch, and each branch only sets
     * or clears messages without touching isValid or the submit button.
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
            String text = editable.toString();
            switch (view.getId()) {
                case R.id.ed_card_number:
                    // An empty card number shows the fill-in error; otherwise the error is cleared
                    // before the number is passed to CustomerUtils.cardNumberValidation along with
                    // the field.
                    if (edCardNumber.getText().toString().length() <= 0) {
                        til_card_number.setError(getString(R.string.please_fill_in_card_number));
                    } else {
                        til_card_number.setErrorEnabled(false);
                    }
                    CustomerUtils.cardNumberValidation(text, edCardNumber);
                    break;
                case R.id.ed_card_name:
                    if (edCardName.getText().toString().length() <= 0) {
                        til_card_name.setError(getString(R.string.please_enter_the_cardholder_name));

                    } else {
                        til_card_name.setErrorEnabled(false);
                    }
                    break;
                case R.id.ed_cvn:
                    // While typing, only an empty CVN is flagged; the three-character minimum is
                    // enforced by checkData.
                    if (edCvn.getText().toString().length() <= 0) {
                        tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
                    } else {
                        tv_error_cvn.setText("");


                    }
                    break;
                case R.id.ed_expiry_month:
                    // Month and year share one error view, so an edit to either field re-checks
                    // that both are non-empty.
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
                        // Unlike the month branch, a year edit also compares against the current
                        // two-digit year. Unparseable text is ignored here and left for checkData
                        // to report.
                        try {
                            String expirationYear = ed_expiry_year.getText().toString();
                            Calendar calendar = Calendar.getInstance();
                            int currentYear = calendar.get(Calendar.YEAR);  // year should be of stringtype "yy" only
                            String currentYearStr = String.valueOf(currentYear).substring(2);
                            int currentYearInt = Integer.parseInt(currentYearStr);
                            int expYearInt = Integer.parseInt(expirationYear);
                            if (expYearInt < currentYearInt) {
                                tv_error_expDate_exMonth_cvn.setText(getString(R.string.year_exp_error));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
            }
        }
    }


    @Override
    public void onEncryptionFinished(EncryptTransactionResponse response) {
        // The amount comes from the read-only field, which holds the rounded balance set in
        // onCreate.
        Double amountDouble = Double.parseDouble(tvAmount.getText().toString());
        sendAddPaymentData(response.getDataDescriptor(), response.getDataValue(), amountDouble, edComment.getText().toString());
    }

    @Override
    public void onErrorReceived(CustomerErrorTransactionResponse error) {
        errorDialog();
        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
        isSave = false;
    }

    private void sendCreditCardInfo(final String descriptor, final String token, final String card_holder, final String cardNumber, final String exp_month, final String exp_year) {
        // The card title is read on the calling thread before the worker starts. The worker then
        // posts the saved card and moves on to the payment.
        String cardTitle = MainApplication.sLastActivity.getString(R.string.personal);
        Thread check = new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE);
                String access_token = prefs.getString("access_code", "");
                FormBody.Builder postData = new FormBody.Builder();
                postData.add("company_name", Constants.COMPANY_NAME);
                postData.add("company_id", Constants.COMPANY_ID);

                postData.add("user_role", "customer");
                // card_type is whatever CustomerUtils.cardNumberValidation returns for the raw
                // number. card_expiry_date joins the month, a slash and
                // CustomerUtils.getFullYear's value for the two-digit year.
                postData.add("card_type", CustomerUtils.cardNumberValidation(cardNumber));
                postData.add("card_title", cardTitle);
                postData.add("token", "" + token);
                postData.add("dataDescriptorAuthorize", "" + descriptor);

                postData.add("card_expiry_date", exp_month + "/" + CustomerUtils.getFullYear(exp_year));
                postData.add("card_holder", card_holder);
                postData.add("customer_id", "" + booking.getCustomer().getId());
                postData.add("is_logged_in", "1");
                postData.add("access_token", access_token);
                try {
                    // A failure in saving the card is only printed, and the payment goes ahead
                    // whether or not this request throws.
                    RequestWrapper.postCustomerGateWayAddPayment(postData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Requests a new token for the charge itself, so the saved card and the payment
                // each carry their own token.
                performPayment();
            }
        });

        check.start();
    }

    /**
     * Fetches the payment terms on a worker thread for the booking's customer. The dialog is shown
     * only when the response is authorized and its result text is non-blank. When offline, the
     * progress bar is hidden and no message is shown.
     */
    private void getTermsAndConditions() {
        if (MainApplication.isConnected) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showProgress();
                        CustomerTermsAndConditionsResponse customerTermsAndConditionsResponse = RequestWrapper.getTermsAndConditions(booking.getCustomer().getId());
                        // An unauthorized response, a null response or a blank result hides the
                        // progress bar without showing anything.
                        if (customerTermsAndConditionsResponse != null && customerTermsAndConditionsResponse.getAuthrezed()) {
                            if (!customerTermsAndConditionsResponse.getResult().trim().equalsIgnoreCase("")) {
                                dismissProgress();
                                if (MainApplication.sLastActivity != null)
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
                        // A fetch failure is reported by a snackbar anchored to the terms text,
                        // posted on this activity's own UI thread.
                        CustomerPayInvoiceAuthorizedNetActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Snackbar.make(tv_terms, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                            }
                        });
                    }

                }
            });
            thread.start();
        } else {
            dismissProgress();
        }
    }

    public void showProgress() {
        // Posted through sLastActivity's UI thread because getTermsAndConditions calls this from
        // its worker thread.
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_payment_terms.setVisibility(View.VISIBLE);
            }
        });

    }

    public void dismissProgress() {
        // The counterpart of showProgress, posted the same way for the same reason.
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_payment_terms.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Ties the scanner launch in onCreate to the branch in onActivityResult that reads the scanned
     * card.
     */
    private static final int MY_REQUEST_CODE = 555;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes fall through to the superclass only.
        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The scanned card overwrites the number and holder fields, using empty
                    // strings when the scan carried no card or no holder name. Expiry and CVN are
                    // left for the user to enter.
                    Card scanResult = data.getParcelableExtra("RESULT_PAYCARDS_CARD");
                    String cardNumberStr = "";
                    String cardHolderName = "";
                    if (scanResult != null) {
                        cardNumberStr = scanResult.getCardNumber();
                        if (scanResult.getCardHolderName() != null) {
                            cardHolderName = scanResult.getCardHolderName();
                        }
                    }
                    edCardNumber.setText(cardNumberStr);
                    edCardName.setText(cardHolderName);
                }

            } else if (resultCode == RESULT_CANCELED) {
                Log.i(TAG, "Scan canceled");
            } else {
                Log.i(TAG, "Scan failed");
            }
        }
    }
}
