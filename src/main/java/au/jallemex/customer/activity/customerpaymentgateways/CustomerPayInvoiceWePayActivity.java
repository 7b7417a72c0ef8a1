/*
 * Lets a customer pay the outstanding balance of a booking's invoice by card through the WePay
 * SDK, and optionally store the card. onCreate reads the booking, promo code and public key from
 * the intent, computes the balance due, shows it in a locked amount field and wires the validators
 * and buttons. On submit, checkData validates the form and performPayment tokenizes the card; the
 * activity itself is the TokenizationHandler, so onSuccess posts the token and amount to the
 * server on a worker thread and, if the save-card box is ticked, runs a second tokenization whose
 * token is sent for storage. The isSave flag is set on submit and cleared on the reported
 * outcomes, and it blocks back navigation meanwhile. Terms are fetched on demand and shown in a
 * dialog, and a card scanner fills in the number and holder name.
 */
package au.jallemex.customer.activity.customerpaymentgateways;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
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
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.db.table.Payments;
import au.jallemex.app.dialog.General_dialog;
import au.jallemex.app.interfaces.DialogAction;
import au.jallemex.customer.activity.CustomerBaseActivity;
import au.jallemex.customer.customerpaymentmethodAPI.customerwePayAPI.CustomerWePay;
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
import com.wepay.android.TokenizationHandler;
import com.wepay.android.enums.PaymentMethod;
import com.wepay.android.models.Config;
import com.wepay.android.models.PaymentInfo;
import com.wepay.android.models.PaymentToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

/**
 * The activity serves as the handler for the main payment tokenization, and as the DialogAction
 * whose okLister closes the screen with a slide animation.
 */
public class CustomerPayInvoiceWePayActivity extends CustomerBaseActivity implements DialogAction, TokenizationHandler {
    private String TAG = CustomerPayInvoiceWePayActivity.class.getSimpleName();
    Toolbar myToolbar;
    TextView txtTitle, tvSubmit, taBack,
            tvHelperActivity,
            tv_add_payment,
            edComment,
            tv_error_cvn,
            tv_error_expDate_exMonth_cvn,
            tv_submit;
    TextInputEditText edCardName, edCardNumber,
            ed_expiry_month,
            ed_expiry_year,
            edCvn;
    TextInputLayout til_card_name, til_card_number;
    EditText tvAmount;
    /**
     * Filled once in onCreate from Locale.getISOCountries and scanned by getCountryCode to turn
     * the customer's country name into a code.
     */
    String[] isoCountryCodes;
    /**
     * Comes from the intent extra "publicAPIKey" and is passed to a new WePay Config on every
     * tokenization, so it must be set before the first submit.
     */
    private String publicAPIKey;
    /**
     * unApprove sums the payments on the invoice that are not yet approved; balanceDue is the
     * upper limit checkAmount enforces and the value shown in the amount field.
     */
    private double unApprove = 0, balanceDue = 0;
    /**
     * Read from the CUSTOMER_SETTING preferences and passed through CustomerUtils.fromHtml before
     * display, so it may hold HTML text.
     */
    private String currency_symbol;
    private Customer customer;
    private Booking booking;

    TextView tvWhatsThis;
    ProgressBar pb_submit;
    TextView tvCurrency;
    ProgressBar pb_payment_terms;
    TextView tv_terms,tv_scan_card;
    /**
     * Promo code and discount from the intent; a null or blank code means the discount is ignored
     * both in the balance and in the request sent to the server.
     */
    private String promo_code;
    private double promo_discount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_payment);
        // If reading an extra throws, the exception is printed and any later extras keep their
        // default values, null or zero.
        if (getIntent() != null) {
            try {
                publicAPIKey = getIntent().getStringExtra("publicAPIKey");
                promo_code=getIntent().getStringExtra("promo_code");
                promo_discount=getIntent().getDoubleExtra("promo_discount",0);
                booking = getIntent().getParcelableExtra("booking");
                customer = booking.getCustomer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The same CUSTOMER_SETTING store is read again on the worker threads in
        // sendAddPaymentData and sendCreditCardInfo for the access token.
        final SharedPreferences customerSettingPreferences = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        currency_symbol = customerSettingPreferences.getString("currency_symbol", "");
        myToolbar = findViewById(R.id.my_toolbar);
        tvAmount = findViewById(R.id.tv_amount);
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
        tv_add_payment = findViewById(R.id.tv_add_payment_activity_take_payment);
        pb_submit = findViewById(R.id.pb_submit);
        tv_submit = findViewById(R.id.tv_submit_activity_take_payment);
        s_save_card = findViewById(R.id.s_save_card);
        tvCurrency = findViewById(R.id.tv_currency_activity_take_payment);
        pb_payment_terms = findViewById(R.id.pb_payment_terms);
        tv_terms = findViewById(R.id.tv_terms);
        checkbox_agree_payment = findViewById(R.id.checkbox_agree_payment);
        tv_scan_card = findViewById(R.id.tv_scan_card);
        // The terms label is the agreement text plus the app name, followed by the terms title
        // colored across its full length; SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading
        // to text inserted at its edges. Tapping the label loads the terms.
        String mTxt = getString(R.string.i_agree_payment) + " " + getString(R.string.app_name) + " ";
        String p_text = getString(R.string.terms_and_conditions);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString ssbuilder = new SpannableString(p_text);
        ForegroundColorSpan fcs = new ForegroundColorSpan(0xff15AEEF);
        ssbuilder.setSpan(fcs, 0, p_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(mTxt);
        spannableStringBuilder.append(ssbuilder);
        tv_terms.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        setSupportActionBar(myToolbar);
        txtTitle = findViewById(R.id.txtTitle);
        tvSubmit = findViewById(R.id.actionbar_add_refund_tvRefund);
        taBack = findViewById(R.id.ta_back);
        // The amount field is disabled and given no input type, so the customer cannot edit it and
        // the amount sent is the computed balance written into it below.
        tvAmount.setEnabled(false);
        tvAmount.setInputType(InputType.TYPE_NULL);
        // Each field gets its own GenericTextWatcher, which picks its check by the id of the view
        // it was built with.
        edCardNumber.addTextChangedListener(new GenericTextWatcher(edCardNumber));
        edCardName.addTextChangedListener(new GenericTextWatcher(edCardName));
        ed_expiry_year.addTextChangedListener(new GenericTextWatcher(ed_expiry_year));
        ed_expiry_month.addTextChangedListener(new GenericTextWatcher(ed_expiry_month));
        edCvn.addTextChangedListener(new GenericTextWatcher(edCvn));
        txtTitle.setText(getResources().getString(R.string.pay_now));
        tvSubmit.setText(getResources().getString(R.string.submit));
        // The toolbar submit button is hidden; payment is started only from tv_submit.
        tvSubmit.setVisibility(View.GONE);
        tvHelperActivity.setText(R.string.customer_payment_amount);
        tv_add_payment.setVisibility(View.GONE);
        s_save_card.setVisibility(View.VISIBLE);
        isoCountryCodes = Locale.getISOCountries();
        // Ticking the box only relabels the submit button; onSuccess reads its checked state when
        // the payment token arrives to decide whether to store the card.
        s_save_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_submit.setText(R.string.save_submit
                    );
                } else {
                    tv_submit.setText(R.string.submit);
                }


            }
        });
        // Copying into a fresh list lets a null payment list behave like an empty one; only
        // payments whose is_approved flag is false add to unApprove.
        List<Payments> payments = new ArrayList<>();
        if (booking.getInvoices().getPayments() != null)
            payments.addAll(booking.getInvoices().getPayments());
        if (!payments.isEmpty()) {
            for (Payments pay : payments) {
                if (!pay.getIs_approved()) {
                    unApprove = unApprove + pay.getAmount();
                }
            }
        }
        if(promo_code!=null && !promo_code.trim().equalsIgnoreCase("")){
            // The balance is the quote minus what is already paid, minus payments still awaiting
            // approval, minus the promo discount when a non-blank promo code came in the intent.
            // For example, a quote of 200, 50 paid, 30 unapproved and a 20 discount gives 200 - 50
            // - 30 - 20 = 100.
            balanceDue = (booking.getQoute() - booking.getPaid_amount()) - unApprove-promo_discount;

        }else {
            // Without a promo code the discount is left out even if one was passed, so a quote of
            // 200 with 50 paid and 30 unapproved gives 200 - 50 - 30 = 120.
            balanceDue = (booking.getQoute() - booking.getPaid_amount()) - unApprove;

        }
        // The balance is formatted with CustomerUtils.precision5 and parsed back, so balanceDue
        // equals the text shown in the amount field and checkAmount compares like with like; if
        // the parse throws, balanceDue keeps its unrounded value and the currency label is not
        // set.
        String precision = CustomerUtils.precision5.format(balanceDue);
        try {
            balanceDue = Double.parseDouble(precision);
            tvCurrency.setText(CustomerUtils.fromHtml(currency_symbol));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvAmount.setText(precision);
        taBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // An empty source is a deletion and passes; any other inserted chunk must be made only of
        // letters and spaces, or the whole chunk is rejected, so typing "Ann" is accepted while
        // pasting "Ann1" inserts nothing.
        edCardName.setFilters(new InputFilter[]{
                // Custom input filter that allows only letters and spaces
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (source.equals("")) {
                            // This is for backspace
                            return source;
                        }

                        // Check if the input consists of letters and spaces
                        if (source.toString().matches("[a-zA-Z ]+")) {
                            return source;
                        }
                        return "";
                    }
                }
        });

        // The spinner is shown before validation and hidden again at once if validation fails; on
        // success isSave is set before performPayment so back navigation is blocked until an
        // outcome clears it.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MsgWrapper.showRingProgress(pb_submit, tv_submit);
                if (checkData()) {
                    isSave = true;
                    performPayment();
                } else {
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                }
            }
        });
        // termsAgreed mirrors the checkbox and is checked last in checkData.
        checkbox_agree_payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                termsAgreed = isChecked;
            }
        });
        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTermsAndConditions();
            }
        });
        tvWhatsThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSecurityCodeDialog();
            }
        });
        // Request code 555 is the value onActivityResult matches to read back the scanned card.
        tv_scan_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scanCardIntent = new ScanCardIntent.Builder(CustomerPayInvoiceWePayActivity.this).build();
                CustomerPayInvoiceWePayActivity.this.startActivityForResult(scanCardIntent, 555);
            }
        });
    }

    /**
     * Builds a fresh CustomerWePay from the context on every call and then tokenizes, so the
     * result reaches the given handler's onSuccess or onError; with save-card ticked this runs
     * twice, first with the activity as handler and then with the handler made in performSaveCard.
     */
    public void tokenizeInfo(final Context context, final PaymentInfo info, final TokenizationHandler handler) {
        initializeMembersFromContext(context);
        wepay.tokenize(info, handler);
    }

    /**
     * Null until the first tokenization and replaced by each later call to
     * initializeMembersFromContext.
     */
    private CustomerWePay wepay = null;

    /**
     * Initialize the WePay SDK
     *
     * @param context The Context of the current Activity
     */
    private void initializeMembersFromContext(final Context context) {
        // The SDK is configured with the key from the intent and the "production" environment
        // string.
        final Config config = new Config(context, publicAPIKey, "production");
        wepay = new CustomerWePay(config);
    }
    /**
     * isSave is true while a payment is in progress; it is cleared by onError and by the error,
     * fully paid, success and failure paths of sendAddPaymentData.
     */
    boolean isSave = false;
    boolean termsAgreed = false;
    CheckBox checkbox_agree_payment;
    CheckBox s_save_card;
    private void performPayment() {
        // One Address built from the customer record is passed for both address arguments of
        // PaymentInfo; getCountryCode yields an empty code when the country name matches no
        // locale.
        final Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, customer.getAddress());
        address.setPostalCode(customer.getPostcode());
        address.setCountryName(customer.getCountry());
        address.setCountryCode(getCountryCode(customer.getCountry()));

        // Split the card holder name into first and last name
        String[] name = edCardName.getText().toString().split("\\s+");
        String firstName = "";
        String lastName = "";
        if (name.length > 0)
            firstName = name[0];
        if (name.length > 1)
            lastName = TextUtils.join(" ", Arrays.copyOfRange(name, 1, name.length));
        // Card number, CVN, month and year go to the SDK exactly as typed, with the manual entry
        // method and the comment text as the description.
        final PaymentInfo paymentInfo = new PaymentInfo(
                firstName, lastName, customer.getEmail1(),
                edComment.getText().toString(),
                address, address,
                PaymentMethod.MANUAL, edCardNumber.getText().toString(), edCvn.getText().toString(),
                ed_expiry_month.getText().toString(), ed_expiry_year.getText().toString(),
                false);
        // Passing this routes the result to the activity's own onSuccess and onError, which post
        // the payment.
        tokenizeInfo(this, paymentInfo, this);
    }

    /**
     * Repeats the PaymentInfo build from performPayment for a second tokenization whose token is
     * sent to sendCreditCardInfo with the card number; its onError does nothing, so the payment
     * outcome is reported only through the first tokenization.
     */
    private void performSaveCard() {
        final Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, customer.getAddress());
        address.setPostalCode(customer.getPostcode());
        address.setCountryName(customer.getCountry());
        address.setCountryCode(getCountryCode(customer.getCountry()));

        // Split the card holder name into first and last name
        String[] name = edCardName.getText().toString().split("\\s+");
        String firstName = "";
        String lastName = "";
        if (name.length > 0)
            firstName = name[0];
        if (name.length > 1)
            lastName = TextUtils.join(" ", Arrays.copyOfRange(name, 1, name.length));
        final PaymentInfo paymentInfo = new PaymentInfo(
                firstName, lastName, customer.getEmail1(),
                edComment.getText().toString(),
                address, address,
                PaymentMethod.MANUAL, edCardNumber.getText().toString(), edCvn.getText().toString(),
                ed_expiry_month.getText().toString(), ed_expiry_year.getText().toString(),
                false);
        tokenizeInfo(this, paymentInfo, new TokenizationHandler() {
            @Override
            public void onSuccess(PaymentInfo paymentInfo, PaymentToken paymentToken) {
                sendCreditCardInfo(paymentToken.getTokenId(),
                        edCardNumber.getText().toString()
                );
            }

            @Override
            public void onError(PaymentInfo paymentInfo, com.wepay.android.models.Error error) {

            }
        });
    }

    /**
     * Returns false only for a NumberFormatException and logs the parsed value on success.
     */
    public boolean isDouble(String str) {
        try {
            double d = Double.parseDouble(str);
            Log.i(TAG, "" + d);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Compares the name with each ISO country's display name in the default display locale,
     * ignoring case, and returns the first match, so "australia" on an English device gives "AU";
     * an unmatched name returns an empty string.
     */
    public String getCountryCode(String country) {
        String code = "";
        for (String cod : isoCountryCodes) {
            Locale locale = new Locale("", cod);
            String country_name = locale.getDisplayCountry();
            if (country.equalsIgnoreCase(country_name)) {
                code = cod;
                break;
            }
        }
        return code;
    }

    /**
     * Accepts the amount when it does not exceed balanceDue; since the field holds the balance
     * written in onCreate, an amount of 100 against a balance of 100 passes.
     */
    private boolean checkAmount() {
        if (isDouble(tvAmount.getText().toString())) {
            double amount = Double.parseDouble(tvAmount.getText().toString());
            if (amount <= balanceDue) {
                return true;
            } else {
                return false;
            }
        } else {
            int amount = Integer.parseInt(tvAmount.getText().toString());
            if (amount <= balanceDue) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Runs only while the last recorded activity is an instance of this class, and posts to its UI
     * thread because callers include the worker thread in sendAddPaymentData; both buttons just
     * close the dialog.
     */
    public void errorDialog() {
        try {
            if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof CustomerPayInvoiceWePayActivity)
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            AlertDialog alertDialog = new AlertDialog.Builder(MainApplication.sLastActivity)
                                    .setTitle(getResources().getString(R.string.something_went_wrong))
                                    .setMessage(getResources().getString(R.string.something_went_wrong_disc))

                                    // Specifying a listener allows you to take an action before dismissing the dialog.
                                    // The dialog is automatically dismissed when a dialog button is clicked.
                                    .setPositiveButton(getResources().getString(R.string.retryc), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();

                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Explains the security code; the positive button also clears the CVN field before closing.
     */
    private void showSecurityCodeDialog() {

        try {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.security_code))
                    .setMessage(getResources().getString(R.string.card_verification_number))

                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(getResources().getString(R.string.resetc), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            edCvn.setText("");
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();

            alertDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Every check runs, not stopping at the first failure, so all error texts are set in one pass:
     * amount, card number present, CVN of three or more characters, a two-character month from 1
     * to 12 and a two-character year not below the current one.
     */
    private boolean checkData() {
        boolean isGood = true;
        tv_error_expDate_exMonth_cvn.setText("");
        tv_error_cvn.setText("");
        if (tvAmount.getText().length() > 0 && checkAmount()) {
            isGood = true;
        } else {
            isGood = false;
        }
        // The card number is only checked for being non-empty here; the watcher handles live card
        // checks.
        if (edCardNumber.getText().toString().length() <= 0) {
            isGood = false;
            til_card_number.setError(getString(R.string.please_fill_in_card_number));
        } else {
            til_card_number.setErrorEnabled(false);
        }
        // There is no upper length bound, so three- and four-digit codes both pass.
        if (edCvn.getText().toString().length() < 3) {
            tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
            isGood = false;
        }

        // The month must be exactly two characters, such as "09" rather than "9", and its value
        // must be between 1 and 12.
        if (ed_expiry_month.getText().toString().length() == 2 && Integer.parseInt(ed_expiry_month.getText().toString()) >= 1 && Integer.parseInt(ed_expiry_month.getText().toString()) <= 12) {
            if (ed_expiry_year.getText().toString().length() == 2) {
                if (ed_expiry_year.getText().toString().equalsIgnoreCase(" ")) {
                    isGood = false;
                    tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                } else {
                    try {
                        // Taking the four-digit year from index 2 keeps its last two digits, so an
                        // expiry year of "07" fails whenever those digits are above 07.
                        int year = Integer.parseInt(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).substring(2));

                        if ((Integer.parseInt(ed_expiry_year.getText().toString())) < (year)) {
                            isGood = false;
                            tv_error_expDate_exMonth_cvn.setText(getString(R.string.year_exp_error));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isGood = false;
                        tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                    }

                }
            } else {
                isGood = false;
                tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
            }
        } else {
            isGood = false;
            tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
        }
        // Both error views are shown or hidden together on the combined result, even when only one
        // check failed.
        if (!isGood) {
            tv_error_expDate_exMonth_cvn.setVisibility(View.VISIBLE);
            tv_error_cvn.setVisibility(View.VISIBLE);
        } else {
            tv_error_expDate_exMonth_cvn.setVisibility(View.GONE);
            tv_error_cvn.setVisibility(View.GONE);
        }
        // The terms check comes after the visibility step, so if only the terms are missing the
        // field errors stay hidden and only the Snackbar appears.
        if (!termsAgreed) {
            // Show a Snackbar indicating that they must agree to the terms
            Snackbar.make(tv_submit, getString(R.string.i_agree_payment_validation), Snackbar.LENGTH_LONG).show();
            isGood = false;
        }
        return isGood;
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
     * Gives live feedback as the customer types; only afterTextChanged does anything, and
     * checkData re-checks every field on submit whatever these messages say.
     */
    private class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {

                case R.id.ed_card_number:
                    // Sets or clears the card number error on every edit, then passes the new text
                    // and the field to CustomerUtils.cardNumberValidation.
                    if (edCardNumber.getText().toString().length() <= 0) {
                        til_card_number.setError(getString(R.string.please_fill_in_card_number));
                    } else {
                        til_card_number.setErrorEnabled(false);
                    }

                    CustomerUtils.cardNumberValidation(editable.toString(), edCardNumber);


                    break;
                case R.id.ed_cvn:
                    // The CVN watcher only flags an empty field, while checkData also rejects
                    // fewer than three characters.
                    if (edCvn.getText().toString().length() <= 0) {
                        tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
                    } else {
                        tv_error_cvn.setText("");
                    }
                    break;
                case R.id.ed_expiry_month:
                    // Month and year share one error view, so an edit to either field clears it
                    // only when both fields have text.
                    if (ed_expiry_month.getText().toString().length() > 0 && ed_expiry_year.getText().toString().length() > 0) {
                        tv_error_expDate_exMonth_cvn.setText("");
                    } else {
                        tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                    }

                    break;
                case R.id.ed_expiry_year:
                    if (ed_expiry_month.getText().toString().length() > 0 && ed_expiry_year.getText().toString().length() > 0) {
                        tv_error_expDate_exMonth_cvn.setText("");
                        try {
                            // The year is also compared with the current two-digit year; text that
                            // fails to parse is printed and leaves the message cleared.
                            int yearData = Integer.parseInt(ed_expiry_year.getText().toString());
                            int year = Integer.parseInt(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).substring(2));

                            if (yearData < year) {
                                tv_error_expDate_exMonth_cvn.setText(getString(R.string.year_exp_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                    }
                    break;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Packs the result into the arguments of General_dialog, marked as an invoice payment, and
     * shows it under the tag "checkout" on the last recorded activity's UI thread, so worker
     * threads can call it.
     */
    public void showMessage(String type, String msg, boolean isSuccess) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isSuccess", isSuccess);
                        bundle.putBoolean("isPayInvoice", true);
                        bundle.putString("type", "" + type);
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
    }


    /**
     * Runs on a new worker thread and reads the access token and currency symbol from preferences
     * each time; bank charges, withheld amount and tax are sent as zero, acknowledgment as "0",
     * and the promo code only when non-blank.
     */
    public void sendAddPaymentData(final String token, final double amount, final String message) {
        //send data to server
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    final SharedPreferences customerSettingPreferences = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
                    String access_token = customerSettingPreferences.getString("access_code", "");
                    String currency_symbol = customerSettingPreferences.getString("currency_symbol", "");
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    //Add data on request builder
                    formBuilder.add("received_date", CustomerUtils.sdfDateView.format(Calendar.getInstance().getTime()));
                    formBuilder.add("bank_charges", "" + 0);
                    formBuilder.add("amount", "" + amount);
                    formBuilder.add("description", "" + CustomerUtils.fixRequestObjects("" + message));
                    formBuilder.add("reference", "");
                    formBuilder.add("amount_withheld", "" + 0);
                    formBuilder.add("withholding_tax", "" + 0);
                    formBuilder.add("is_acknowledgment", "0");
                    formBuilder.add("booking_id", "" + booking.getId());
                    formBuilder.add("gatewayToken", "" + token);
                    formBuilder.add("access_token", access_token);
                    formBuilder.add("user_role", "customer");
                    formBuilder.add("customer_id", "" + booking.getCustomer().getId());
                    if(promo_code!=null && !promo_code.trim().equalsIgnoreCase("")){
                        formBuilder.add("promo_code", "" + promo_code);
                    }
                    // The response type decides the outcome: error and fully_Paid both show the
                    // error dialog, success updates the stored booking and shows the success
                    // message, and a null response or any exception shows the error dialog.
                    AddPaymentResponse addPaymentResponse = RequestWrapper.postGateWayAddPaymentCustomer(formBuilder);
                    if (addPaymentResponse != null) {
                        AddPaymentResponse.ResultObject resultObject = addPaymentResponse.getResultObject();
                        switch (resultObject.getType()) {
                            case error:
                                isSave = false;
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog();
                                break;
                            case fully_Paid:
                                isSave = false;
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog();
                                break;

                            case success:
                                isSave = false;
                                // On success the stored payment preferences are cleared and the
                                // first returned booking is both kept in CustomerUtils.booking and
                                // set as the RESULT_OK extra for the calling screen.
                                CustomerSharedPreferenceConstant.clearSharedPreferencePayment(CustomerPayInvoiceWePayActivity.this);
                                if (resultObject.getResultAllBookingObject() != null) {
                                    ArrayList<Booking> bookings = resultObject.getResultAllBookingObject().getBookings();
                                    if (bookings != null && bookings.size() > 0) {
                                        CustomerUtils.booking = bookings.get(0);
                                        Intent intent = new Intent();
                                        intent.putExtra("booking", (Parcelable) bookings.get(0));
                                        setResult(RESULT_OK, intent);

                                    }

                                }
                                //mark the promo code used by the client as no longer valid
                                try {
                                    if(promo_code!=null && !promo_code.trim().equalsIgnoreCase("")){
                                        CustomerSharedPreferenceConstant.setSharedPreferenceNotValidPromoCode(MainApplication.getContext(), promo_code);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                // The message joins the "payment of" text, the currency symbol,
                                // the amount formatted with CustomerUtils.precision and the
                                // processed text, for example a symbol "$" and amount 100 giving
                                // the payment text with "$" and 100 as formatted.
                                showMessage(getResources().getString(R.string.Success), getResources().getString(R.string.payment_of) + CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(amount) + "  " + getResources().getString(R.string.processed_successfully), true);
                                break;

                            default:
                                break;
                        }

                    } else {
                        isSave = false;
                        errorDialog();
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    isSave = false;
                    errorDialog();
                }


            }
        });
        thread.start();
    }

    @Override
    public void onSuccess(PaymentInfo paymentInfo, PaymentToken paymentToken) {
        Double amount = Double.parseDouble(tvAmount.getText().toString());
        sendAddPaymentData(paymentToken.getTokenId(), amount, edComment.getText().toString());
        if(s_save_card.isChecked()){
            performSaveCard();
        }

        Log.i("Token_token", "token received");
    }

    @Override
    public void onError(PaymentInfo paymentInfo, com.wepay.android.models.Error error) {
        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
        isSave = false;
        Log.i("Token_token", "error : " + error.getMessage() + "\n" + error.getErrorDescription());
        errorDialog();
    }

    /**
     * The card title is read on the calling thread before the worker starts; the customer id comes
     * from preferences, defaulting to 0, rather than from the booking as in sendAddPaymentData,
     * and the request's response is not read.
     */
    private void sendCreditCardInfo(final String token, final String cardNumber) {

        String cardTitle = MainApplication.sLastActivity.getString(R.string.personal);


        Thread thread = new Thread(new Runnable() {
            public void run() {
                final SharedPreferences customerSettingPreferences = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
                String access_token = customerSettingPreferences.getString("access_code", "");
                int customer_id = customerSettingPreferences.getInt("customer_id", 0);
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("company_name", Constants.COMPANY_NAME);
                builder.add("company_id", Constants.COMPANY_ID);
                builder.add("user_role", "customer");
                // This overload of cardNumberValidation takes only the number and returns the
                // value sent as card_type.
                builder.add("card_type", CustomerUtils.cardNumberValidation(cardNumber));
                builder.add("card_title", cardTitle);
                builder.add("token", "" + token);
                builder.add("customer_id", "" + customer_id);
                builder.add("is_logged_in", "1");
                builder.add("access_token", access_token);

                RequestWrapper.postCustomerGateWayAddPayment(builder);

            }
        });
        thread.start();
    }

    /**
     * Runs only when MainApplication.isConnected is true; otherwise it just hides the terms
     * spinner. The terms are fetched by the booking customer's id, and the dialog opens only when
     * the response is authorized and its result is not blank; every path hides the spinner.
     */
    private void getTermsAndConditions() {
        if (MainApplication.isConnected == true) {
            Thread thread = new Thread(new Runnable() {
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

                                                PaymentTermsAndConditionDialog dialog = PaymentTermsAndConditionDialog.getInstance(customerTermsAndConditionsResponse);
                                                // The dialog is shown with the last recorded
                                                // activity's fragment manager, from its UI thread.
                                                dialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "PAYMENTTERMS");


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
            thread.start();
        } else {
            dismissProgress();
        }
    }

    /**
     * Posts through the last recorded activity's UI thread so the worker thread in
     * getTermsAndConditions can call it.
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
     * Hides the terms spinner on the UI thread; every path of getTermsAndConditions calls it.
     */
    public void dismissProgress() {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                pb_payment_terms.setVisibility(View.GONE);

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check if scan activity was completed successfully
        if (requestCode == 555) {

            if (resultCode == RESULT_OK) {
                // card scan was successful
                if (data != null) {
                    // getting whole card information
                    Card card = data.getParcelableExtra("RESULT_PAYCARDS_CARD");
                    // getting card information manually
                    String cardNumber = "";
                    String cardHolderName = "";
                    if (card != null) {
                        cardNumber = card.getCardNumber();
                        if (card.getCardHolderName() != null)
                            cardHolderName = card.getCardHolderName();
                    }

                    // A missing card leaves both strings empty, so the fields are cleared; a
                    // missing holder name clears only the name field, and setting the number runs
                    // the card number watcher.
                    edCardNumber.setText(cardNumber);
                    edCardName.setText(cardHolderName);

                }
            } else if (resultCode == RESULT_CANCELED) {
                // card scan was canceled
                Log.i(TAG, "Scan canceled");
            } else {
                // card scan has failed
                Log.i(TAG, "Scan failed");
            }
        }
    }
}
