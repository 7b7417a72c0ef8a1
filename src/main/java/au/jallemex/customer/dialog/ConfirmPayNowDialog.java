/*
 * Shows a dialog in which a customer confirms paying the outstanding balance of a booking's
 * invoice, chooses or adds a stored payment method, may apply a promo code, and must agree to the
 * payment terms. One of the two getInstance factories calls the matching setBookingService, which
 * stores the booking, the method list and the promo code and reads gateway and display settings
 * from the "CUSTOMER_SETTING" preferences. onCreateDialog then builds the view, fills in the
 * amounts and wires every listener. The pay request, promo check, method reload and terms load
 * each run on a new thread, and flags such as isDefaultFound, isValidPromo, promoCode,
 * promo_discount and isSave are written by those threads and read by the click handlers. Results
 * from the add-method and payment-details screens come back through onActivityResult.
 */
package au.jallemex.customer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.AddCustomerBillingResponse;
import au.jallemex.app.api.respone.customer.CheckReferralCodeValidityResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethod;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethodsResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Payments;
import au.jallemex.customer.activity.PaymentDetailsActivity;
import au.jallemex.customer.activity.TodayBookingDetailsActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceAuthorizedNetActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceEWAYActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceSquareWebViewActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceStripeActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceWePayActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceWebViewActivity;
import au.jallemex.customer.adapter.DefaultPaymentPayNowAdapter;
import au.jallemex.customer.interfaces.OpenAddPaymentMethods;
import au.jallemex.customer.response.CustomerPayNowResponse;
import au.jallemex.customer.response.CustomerTermsAndConditionsResponse;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.util.ArrayList;

/**
 * Implements OpenAddPaymentMethods and is passed as `this` into every DefaultPaymentPayNowAdapter
 * it builds, so the adapter can call back into this dialog.
 */
public class ConfirmPayNowDialog extends DialogFragment implements OpenAddPaymentMethods {

    /**
     * Read from the "access_code" preference, or "" when missing. It is sent with the pay-now
     * request and with the payment-method reload.
     */
    private String accessToken;
    /**
     * Read from preferences and shown above the amount through CustomerUtils.fromHtml, so it may
     * hold HTML entities.
     */
    private String currency_symbol;
    /**
     * The list of stored methods. Its visibility follows isOpen when a default is known, and it is
     * always shown when no default is known.
     */
    private RecyclerView rc_payment_method;
    /**
     * Never updated in place. A new adapter is built and set whenever the list or the selected id
     * changes: in onCreateDialog, onSetDefaultPayment, onActivityResult and
     * checkDefaultPaymentMethod.
     */
    private DefaultPaymentPayNowAdapter defaultPaymentAdapter;
    /**
     * The root inflated in onCreateDialog. It is also the anchor for snackbars, so it stays null
     * until onCreateDialog has run.
     */
    private View view;

    /**
     * Set only by the first factory or by onSetDefaultPayment, and null otherwise. Confirm
     * requires it to be non-null with a payment_type_id equal to paymentGateWayId, and it drives
     * the card icon and card label row.
     */
    private CustomerPaymentMethod defaultPaymentMethod;
    /**
     * True from the first factory or after onSetDefaultPayment. sendPayNowRequest sends the
     * request only while it is true.
     */
    private boolean isDefaultFound;
    /**
     * The calling activity. After a successful payment it receives the updated booking, but only
     * if it is a TodayBookingDetailsActivity.
     */
    private Activity activity = null;
    private Booking booking;
    /**
     * The caller's list object is stored as is, so the additions in onActivityResult and the clear
     * and refill in checkDefaultPaymentMethod change the caller's list too.
     */
    private ArrayList<CustomerPaymentMethod> customerPaymentMethodList;
    /**
     * Whether the method list is expanded. It starts false, so with a known default the list opens
     * collapsed until rl_payment_method is tapped.
     */
    private boolean isOpen = false;
    private int customer_id;
    private TextInputLayout til_promo_code;
    private EditText ed_promo_code;
    private LinearLayout ll_promo;
    private LinearLayout ll_add_promo_code;
    private TextView tv_promo;
    private TextView tv_old_balance_due;
    private TextView tv_balance_due;
    private RelativeLayout rl_balance_due;
    private RelativeLayout rl_old_balance_due;
    /**
     * Set true only by a successful promo check. Confirm requires it whenever promoCode is
     * non-empty.
     */
    private boolean isValidPromo = false;
    /**
     * The discount returned by the promo check. setPriceWithPromo subtracts it directly from the
     * balance, and it is passed to the other-payment screens. It is reset to 0 when the field
     * holds fewer than 8 characters.
     */
    private double promo_discount;
    /**
     * Starts as the caller's code. It becomes the typed code only after a successful check, and is
     * cleared to "" on short input, on an error response or on an exception. This value is what
     * customerPayNow sends.
     */
    private String promoCode;
    ViewGroup ll_add_payment_method;
    private TextView tv_confirm;
    private ProgressBar pb_submit;
    private ProgressBar pb_promo_code;
    /**
     * True while the pay-now thread runs. The back arrow and the back key then show "please wait"
     * instead of closing.
     */
    boolean isSave = false;
    /**
     * 1 shows the promo field; any other value hides it. A booking with a referral code hides the
     * promo views whatever this holds.
     */
    int isPromCodeEnable = 0;
    private ProgressBar pb_payment_terms;
    private TextView tv_terms;
    CheckBox checkbox_agree_payment;
    /**
     * Mirrors the checkbox. Confirm refuses with a snackbar until it is true.
     */
    boolean termsAgreed = false;
    private String publicAPIKey;
    /**
     * 0 when the preference is missing, which both the add-method and other-payment clicks treat
     * as "no gateway account". Any other value selects the gateway screen and must match the
     * default method's payment_type_id before a payment is sent.
     */
    private int paymentGateWayId;
    private String loginAPIKey;

    /**
     * Entry point used when the caller already knows the default method. isDefaultFound is set
     * true so confirm can go straight to the pay request. Missing settings fall back to gateway id
     * 0 (no gateway account) and to the promo field being off (0).
     */
    public void setBookingService(Activity activity, Booking booking, CustomerPaymentMethod defaultPaymentMethod, ArrayList<CustomerPaymentMethod> customerPaymentMethodList, String promoCode) {

        this.booking = booking;
        this.defaultPaymentMethod = defaultPaymentMethod;
        customer_id = booking.getCustomer().getId();
        this.activity = activity;
        isDefaultFound = true;
        this.customerPaymentMethodList = customerPaymentMethodList;
        this.promoCode = promoCode;
        try {
            SharedPreferences pref= MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
            accessToken = pref.getString("access_code", "");
            currency_symbol = pref.getString("currency_symbol", "");
            publicAPIKey = pref.getString("publicAPIKey", "");
            paymentGateWayId = pref.getInt("gateway_payment_id", 0);
            loginAPIKey = pref.getString("ApiLoginId", "");
            isPromCodeEnable = pref.getInt("is_promo_code_enable", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the first overload, except that no default method is given. defaultPaymentMethod
     * stays null, so the card row is hidden and confirm refuses to pay until a method is chosen
     * through onSetDefaultPayment.
     */
    public void setBookingService(Activity activity, Booking booking, ArrayList<CustomerPaymentMethod> customerPaymentMethodList, String promoCode) {

        this.booking = booking;
        this.customerPaymentMethodList = customerPaymentMethodList;
        customer_id = booking.getCustomer().getId();
        this.activity = activity;
        isDefaultFound = false;
        this.promoCode = promoCode;
        try {
            SharedPreferences pref= MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
            accessToken = pref.getString("access_code", "");
            currency_symbol = pref.getString("currency_symbol", "");
            publicAPIKey = pref.getString("publicAPIKey", "");
            paymentGateWayId = pref.getInt("gateway_payment_id", 0);
            loginAPIKey = pref.getString("ApiLoginId", "");
            isPromCodeEnable = pref.getInt("is_promo_code_enable", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog for a booking that already has a known default method. The fields are set
     * on the instance before it is returned, ready to be shown.
     */
    public static ConfirmPayNowDialog getInstance(Booking booking, CustomerPaymentMethod defaultPaymentMethod, Activity activity, ArrayList<CustomerPaymentMethod> customerPaymentMethodList, String promoCode) {
        ConfirmPayNowDialog frag = new ConfirmPayNowDialog();
        frag.setBookingService(activity,booking, defaultPaymentMethod, customerPaymentMethodList , promoCode);
        return frag;
    }

    /**
     * Builds the dialog when no default method is known, so isDefaultFound starts false.
     */
    public static ConfirmPayNowDialog getInstance(Booking booking, ArrayList<CustomerPaymentMethod> customerPaymentMethodList, Activity activity, String promoCode) {
        ConfirmPayNowDialog frag = new ConfirmPayNowDialog();
        frag.setBookingService(activity,booking, customerPaymentMethodList , promoCode);
        return frag;
    }

    /**
     * Keeps the soft keyboard hidden at first and resizes the window when it opens, and makes the
     * window background transparent so the layout's own shape shows. getDialog() here is the
     * Dialog built in onCreateDialog, which also sets the content view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getDialog().getWindow()!=null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return super.onCreateView(inflater, container, savedInstanceState);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, binds the views, wires all click and change listeners, fills the
     * amount, invoice number and card row, and calls setPromoCode. It then wraps the view in a
     * plain Dialog built on MainApplication.sLastActivity rather than on getActivity().
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.customer_payment_confirm_dialog, null);

        ImageView imv_back = view.findViewById(R.id.imv_back);
        ProgressBar pb_loading = view.findViewById(R.id.pb_loading);
        LinearLayout ll_payment_details = view.findViewById(R.id.ll_payment_details);
        TextView tv_currency_activity_take_payment = view.findViewById(R.id.tv_currency_activity_take_payment);
        TextView tv_amount = view.findViewById(R.id.tv_amount);
        TextView tv_invoice_num = view.findViewById(R.id.tv_invoice_num);
        ImageView iv_img_card = view.findViewById(R.id.iv_img_card);
        TextView tv_card_num = view.findViewById(R.id.tv_card_num);
        ViewGroup rl_payment_method = view.findViewById(R.id.rl_payment_method);
        ViewGroup rl_add_payment_methods = view.findViewById(R.id.rl_add_payment_methods);
        ViewGroup rl_other_payment = view.findViewById(R.id.rl_other_payment);

        til_promo_code = view.findViewById(R.id.til_promo_code);
        ed_promo_code = view.findViewById(R.id.ed_promo_code);
        ll_promo = view.findViewById(R.id.ll_promo);
        ll_add_promo_code = view.findViewById(R.id.ll_add_promo_code);
        tv_promo = view.findViewById(R.id.tv_promo);
        tv_old_balance_due = view.findViewById(R.id.tv_old_balance_due);
        tv_balance_due = view.findViewById(R.id.tv_balance_due);
        rl_balance_due = view.findViewById(R.id.rl_balance_due);
        rl_old_balance_due = view.findViewById(R.id.rl_old_balance_due);
        ll_add_payment_method = view.findViewById(R.id.ll_add_payment_method);

        tv_confirm = view.findViewById(R.id.tv_confirm);
        pb_submit = view.findViewById(R.id.pb_submit);
        pb_promo_code = view.findViewById(R.id.pb_promo_code);
        pb_payment_terms = view.findViewById(R.id.pb_payment_terms);
        tv_terms = view.findViewById(R.id.tv_terms);
        checkbox_agree_payment = view.findViewById(R.id.checkbox_agree_payment);

        // Builds the agreement line as the plain agree text plus the app name, followed by the
        // terms phrase.
        String agree = getString(R.string.i_agree_payment) + " " + getString(R.string.app_name)+" ";
        String termsAndCondition = getString(R.string.terms_and_conditions);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString termsAndConditionSS = new SpannableString(termsAndCondition);
        // The colour span covers the full length of the terms phrase only, so the agree text
        // before it keeps the default colour. Tapping tv_terms loads the terms through
        // getTermsAndConditions.
        termsAndConditionSS.setSpan(new ForegroundColorSpan(0xFF15AEEF), 0, termsAndCondition.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(agree);
        builder.append(termsAndConditionSS);

        tv_terms.setText(builder, TextView.BufferType.SPANNABLE);


        // The row is disabled as soon as it is tapped, to block double taps. Offline it is
        // re-enabled right away; online it is handed to CustomerUtils.enableClick after the
        // gateway branch has run.
        rl_add_payment_methods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_add_payment_methods.setEnabled(false);
                if (MainApplication.isConnected) {
                    // With gateway id 0 the error dialog is shown and AddNewPaymentMethodsDialog
                    // is never opened. Otherwise this fragment is passed to its newInstance.
                    if(paymentGateWayId != 0) {
                        try {
                            AddNewPaymentMethodsDialog addNewPaymentMethodsDialog = AddNewPaymentMethodsDialog.newInstance(ConfirmPayNowDialog.this);
                            addNewPaymentMethodsDialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "AddNewPaymentMethodsDialog");
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }else
                        MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string.company_did_not_have_eway_account));
                    CustomerUtils.enableClick(rl_add_payment_methods);
                }else{
                    rl_add_payment_methods.setEnabled(true);
                    MsgWrapper.MsgNoInternetConnection();
                }

            }
        });

        // Picks the payment screen by gateway id: 3 opens the EWAY activity, 5 Stripe, 6 WePay, 7
        // the Square web view with booking_id, and 8 AuthorizedNet with loginAPIKey. Every other
        // non-zero id opens the generic web view. With id 0 the error is shown and the intent
        // stays null.
        rl_other_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intentAddNewPaymentMethods = null;
                    if(paymentGateWayId == 0)
                        MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string.company_did_not_have_eway_account));
                    else if(paymentGateWayId == 3)
                        intentAddNewPaymentMethods = new Intent(MainApplication.sLastActivity, CustomerPayInvoiceEWAYActivity.class);
                    else if(paymentGateWayId == 5)
                        intentAddNewPaymentMethods = new Intent(MainApplication.sLastActivity, CustomerPayInvoiceStripeActivity.class);
                    else if(paymentGateWayId == 7) {
                        intentAddNewPaymentMethods = new Intent(MainApplication.sLastActivity, CustomerPayInvoiceSquareWebViewActivity.class);
                        intentAddNewPaymentMethods.putExtra("booking_id", booking.getId());
                    }else if(paymentGateWayId == 6)
                        intentAddNewPaymentMethods = new Intent(MainApplication.sLastActivity, CustomerPayInvoiceWePayActivity.class);
                    else if(paymentGateWayId == 8) {
                        intentAddNewPaymentMethods = new Intent(MainApplication.sLastActivity, CustomerPayInvoiceAuthorizedNetActivity.class);
                        intentAddNewPaymentMethods.putExtra("loginAPIKey", loginAPIKey);
                    }else  // any other gateway pays through the web view
                    {
                        intentAddNewPaymentMethods = new Intent(MainApplication.sLastActivity, CustomerPayInvoiceWebViewActivity.class);
                        intentAddNewPaymentMethods.putExtra("booking_id", booking.getId());
                    }
                    // Extras shared by every gateway screen. promo_code takes the field's current
                    // text, while promo_discount is the last value set by a successful check.
                    if(intentAddNewPaymentMethods != null) {
                        intentAddNewPaymentMethods.putExtra("publicAPIKey", publicAPIKey);
                        intentAddNewPaymentMethods.putExtra("promo_discount", promo_discount);
                        intentAddNewPaymentMethods.putExtra("promo_code", ed_promo_code.getText().toString());
                        intentAddNewPaymentMethods.putExtra("booking", (Parcelable) booking);
                        // Started from sLastActivity with request code 101, so the result goes to
                        // that activity's onActivityResult and not to this fragment's.
                        MainApplication.sLastActivity.startActivityForResult(intentAddNewPaymentMethods, 101);
                    }
                    // Runs on every branch, including gateway 0, so the dialog closes even after
                    // the error dialog has been shown.
                    MainApplication.sLastActivity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });



        rc_payment_method = view.findViewById(R.id.rc_payment_method);
        rc_payment_method.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));



        // With a known default, the adapter gets that method's id and the list starts collapsed
        // because isOpen is false. Without one, the list is shown and 0 is passed in place of a
        // selected id.
        if (isDefaultFound) {
            if (!isOpen) {
                rc_payment_method.setVisibility(View.GONE);
            } else {
                rc_payment_method.setVisibility(View.VISIBLE);
            }
            defaultPaymentAdapter = new DefaultPaymentPayNowAdapter(MainApplication.sLastActivity, this, customerPaymentMethodList, defaultPaymentMethod.getId(), customer_id, booking.getBusinessProfileId());

        } else {
            rc_payment_method.setVisibility(View.VISIBLE);
            defaultPaymentAdapter = new DefaultPaymentPayNowAdapter(MainApplication.sLastActivity, this, customerPaymentMethodList, 0, customer_id, booking.getBusinessProfileId());

        }
        rc_payment_method.setAdapter(defaultPaymentAdapter);
        // Tapping the card row toggles the list, keeping isOpen and the list's visibility in step.
        rl_payment_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOpen) {
                    rc_payment_method.setVisibility(View.GONE);
                    isOpen = false;
                } else {
                    isOpen = true;
                    rc_payment_method.setVisibility(View.VISIBLE);
                }
            }
        });


        pb_loading.setVisibility(View.GONE);
        ll_payment_details.setVisibility(View.VISIBLE);

        // The card_type is matched case-insensitively, so "VISA" and "visa" both show the Visa
        // icon. An empty type or one not in this chain hides the icon.
        if (defaultPaymentMethod != null) {
            if (defaultPaymentMethod.getCard_type().equalsIgnoreCase("")) {
                iv_img_card.setVisibility(View.GONE);
            } else if (defaultPaymentMethod.getCard_type().equalsIgnoreCase("visa")) {
                iv_img_card.setVisibility(View.VISIBLE);
                iv_img_card.setImageResource(R.drawable.ic_payment_visa);
            } else if (defaultPaymentMethod.getCard_type().equalsIgnoreCase("mastercard")) {
                iv_img_card.setVisibility(View.VISIBLE);
                iv_img_card.setImageResource(R.drawable.ic_payment_mastercard);
            } else if (defaultPaymentMethod.getCard_type().equalsIgnoreCase("japanese_credit_bureau")) {
                iv_img_card.setVisibility(View.VISIBLE);
                iv_img_card.setImageResource(R.drawable.cc_jcb);
            } else if (defaultPaymentMethod.getCard_type().equalsIgnoreCase("american_express")) {
                iv_img_card.setVisibility(View.VISIBLE);
                iv_img_card.setImageResource(R.drawable.ic_payment_amex);
            }  else if (defaultPaymentMethod.getCard_type().equalsIgnoreCase("diners_club")) {
                iv_img_card.setVisibility(View.VISIBLE);
                iv_img_card.setImageResource(R.drawable.ic_payment_diners);
            }  else {
                iv_img_card.setVisibility(View.GONE);
            }

            // The label is the localised credit-card word followed by the masked number from the
            // default method.
            tv_card_num.setText(MainApplication.sLastActivity.getString(R.string.payment_method_credit_card) + " " + defaultPaymentMethod.getMasked_card());
            rl_payment_method.setVisibility(View.VISIBLE);
        } else {
            rl_payment_method.setVisibility(View.GONE);
        }


        tv_currency_activity_take_payment.setText(CustomerUtils.fromHtml(currency_symbol));
        tv_invoice_num.setText(MainApplication.sLastActivity.getString(R.string.customer_invoice) + "  #" + booking.getInvoices().getInvoice_number());

        // The balance due is the quote minus the paid amount minus the payments still waiting for
        // approval. For example, a quote of 200 with 50 paid and 30 unapproved shows 120. The
        // promo discount is applied only later, in setPriceWithPromo.
        double amount = (booking.getQoute()) - booking.getPaid_amount();
        double totalUnapprovedPayments = getTotalOfUnapprovedPayments();
        amount = amount - totalUnapprovedPayments;

        tv_amount.setText("" + CustomerUtils.precision.format(amount));

        // Runs after the amount is set. It may write a code into ed_promo_code, which fires the
        // text watcher and starts a promo check straight away.
        setPromoCode();
        // The checks run in order: terms agreed, then a default method whose payment_type_id
        // matches paymentGateWayId, then an empty promoCode or a valid one. Each failure shows its
        // own message and sends nothing.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(termsAgreed) {
                    if (defaultPaymentMethod != null && defaultPaymentMethod.getPayment_type_id() == paymentGateWayId) {
                        // A promoCode carried in from the caller counts as invalid until its check
                        // succeeds. Confirming before the check returns shows the invalid-promo
                        // error.
                        if (promoCode == null || promoCode.equalsIgnoreCase(""))
                            sendPayNowRequest();
                        else {
                            if (isValidPromo)
                                sendPayNowRequest();
                            else {
                                til_promo_code.setError(MainApplication.sLastActivity.getString(R.string.invalid_promo_code));
                                MsgWrapper.showSnackBar(ConfirmPayNowDialog.this.view, MainApplication.sLastActivity.getString(R.string.invalid_promo_code));
                            }
                        }
                    } else
                        MsgWrapper.showSnackBar(ConfirmPayNowDialog.this.view, MainApplication.sLastActivity.getString(R.string.select_your_default_payment_method_first));
                }else
                    Snackbar.make(tv_confirm, getString(R.string.i_agree_payment_validation), Snackbar.LENGTH_LONG).show();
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
                getTermsAndConditions();
            }
        });
        // While isSave is true the back arrow only shows "please wait", so the dialog cannot close
        // in the middle of a payment.
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSave) {
                    Snackbar.make(imv_back, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();

                } else {
                    dismiss();
                }
            }
        });

        // Built on sLastActivity, which also hosts every other screen and dialog this class opens.
        Dialog dialog = new Dialog(MainApplication.sLastActivity);
        // The back key follows the same isSave rule as the back arrow. Returning true marks every
        // key event as handled by this listener.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isSave) {
                        Snackbar.make(imv_back, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                    }
                }
                return true;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // requestFeature must be called before setContentView below; the platform rejects it once
        // content has been added.
        if (dialog.getWindow() != null) dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Applies the DialogAnimation style to the window's show and hide transitions.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    /**
     * Sends nothing until a default method has been set. Otherwise it swaps tv_confirm for the
     * ring progress on pb_submit before starting customerPayNow, which restores them in its
     * finally block.
     */
    private void sendPayNowRequest() {
        if (isDefaultFound) {
            MsgWrapper.showRingProgress(pb_submit, tv_confirm);
            customerPayNow();
        } else {
            MsgWrapper.showSnackBar(view, MainApplication.sLastActivity.getString(R.string.select_your_default_payment_method_first));
        }
    }

    /**
     * Adds up the amounts of all invoice payments whose approval flag is false. For example,
     * payments of 20 (approved), 30 and 10 give 40. It returns 0 when the booking has no invoices
     * or no payment list.
     */
    private double getTotalOfUnapprovedPayments() {
        double totalUnapprovedPayments = 0;
        if (booking.getInvoices() != null && booking.getInvoices().getPayments() != null) {
            for (Payments payment : booking.getInvoices().getPayments()) {
                if (!payment.getIs_approved()) {
                    totalUnapprovedPayments = totalUnapprovedPayments + payment.getAmount();
                }
            }
        }
        return totalUnapprovedPayments;
    }

    /**
     * Runs the pay request on a new thread, with isSave true for its whole duration. The request
     * carries the customer id, access token, booking id and the current promoCode. Success and
     * error responses are handled by their type; a null response or type falls straight through to
     * the finally block.
     */
    private void customerPayNow() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    isSave = true;
                    CustomerPayNowResponse customerPayNowResponse = RequestWrapper.customerPayNow(booking.getCustomer().getId(), accessToken, booking.getId(), promoCode);
                    if (customerPayNowResponse != null && customerPayNowResponse.getType() != null) {
                        switch (customerPayNowResponse.getType()) {
                            case success:
                                // On success the code that was used is stored through
                                // setSharedPreferenceNotValidPromoCode, and the first booking in
                                // the result is taken as the updated booking.
                                CustomerSharedPreferenceConstant.setSharedPreferenceNotValidPromoCode(MainApplication.getContext(), promoCode);
                                Booking b = customerPayNowResponse.getResult().getResult().get(0);
                                // Only a TodayBookingDetailsActivity caller is told about the new
                                // booking; any other caller just sees the dialog close.
                                if (activity != null && activity instanceof TodayBookingDetailsActivity)
                                    ((TodayBookingDetailsActivity) activity).updatBooking(b);
                                isSave = false;
                                dismiss();
                                break;
                            case error:
                                if (customerPayNowResponse.getMsg() != null)
                                    MsgWrapper.showSnackBar(view, customerPayNowResponse.getMsg());
                                isSave = false;
                                break;
                        }
                    }
                    isSave = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isSave = false;
                } finally {
                    // Runs on every path, including an exception, so isSave is always cleared and
                    // the confirm button returns.
                    isSave = false;
                    MsgWrapper.dismissRingProgress(pb_submit, tv_confirm);
                }

            }
        }).start();
    }



    /**
     * Marks a default as found, stores it, and rebuilds the adapter with its id so the list shows
     * the new selection. This also unblocks sendPayNowRequest.
     */
    public void onSetDefaultPayment(CustomerPaymentMethod payment) {
        isDefaultFound = true;
        defaultPaymentMethod = payment;
        defaultPaymentAdapter = new DefaultPaymentPayNowAdapter(MainApplication.sLastActivity, this, customerPaymentMethodList, defaultPaymentMethod.getId(), customer_id, booking.getBusinessProfileId());
        rc_payment_method.setAdapter(defaultPaymentAdapter);
    }

    /**
     * Only the result code is checked, not the request code. Code 1 carries a new billing response
     * to add to the list, code 3 reloads the methods from the server, and any other code is passed
     * on to super only.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("isDefaultFound", "resultCode " + resultCode+" "+requestCode);
        if(resultCode == 1) {
            try {
                // The response arrives as a Serializable extra under "billing_response". If it is
                // missing, nothing changes.
                AddCustomerBillingResponse addCustomerResponse = (AddCustomerBillingResponse) data.getSerializableExtra("billing_response");
                if (addCustomerResponse != null) {
                    String msg = addCustomerResponse.getMsg();
                    Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();

                    // Copies each field of the billing result into a new CustomerPaymentMethod, so
                    // the new card appears in the list without a server round trip.
                    CustomerPaymentMethod customerPaymentMethod = new CustomerPaymentMethod();
                    customerPaymentMethod.setCard_holder(addCustomerResponse.getResult().getCardHolder());
                    customerPaymentMethod.setCard_title(addCustomerResponse.getResult().getCardTitle());
                    customerPaymentMethod.setCard_type(addCustomerResponse.getResult().getCardType());
                    customerPaymentMethod.setExpiry_month(addCustomerResponse.getResult().getExpiryMonth());
                    customerPaymentMethod.setExpiry_year(addCustomerResponse.getResult().getExpiryYear());
                    customerPaymentMethod.setMasked_card(addCustomerResponse.getResult().getMaskedCard());
                    customerPaymentMethod.setIsDeleted(addCustomerResponse.getResult().getIsDeleted());
                    customerPaymentMethod.setId(addCustomerResponse.getResult().getId());
                    customerPaymentMethod.setPayment_type_id(addCustomerResponse.getResult().getPayment_type_id());
                    customerPaymentMethodList.add(customerPaymentMethod);


                    // Keeps the current default id when one exists, and 0 otherwise, so adding a
                    // card does not change the selection. The list is then forced visible.
                    if (isDefaultFound) {
                        defaultPaymentAdapter = new DefaultPaymentPayNowAdapter(MainApplication.sLastActivity, this, customerPaymentMethodList, defaultPaymentMethod.getId(), customer_id, booking.getBusinessProfileId());
                    } else {
                        defaultPaymentAdapter = new DefaultPaymentPayNowAdapter(MainApplication.sLastActivity, this, customerPaymentMethodList, 0, customer_id, booking.getBusinessProfileId());
                    }
                    rc_payment_method.setAdapter(defaultPaymentAdapter);
                    rc_payment_method.setVisibility(View.VISIBLE);
                    rc_payment_method.invalidate();
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }else if(resultCode == 3){
            Log.i("isDefaultFound", "resultCode " + resultCode+" "+requestCode);
            setPaymentMethod();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Fetches the customer's methods for this business on a new thread, then hands the response to
     * checkDefaultPaymentMethod, which applies it on the UI thread.
     */
    private void setPaymentMethod() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomerPaymentMethodsResponse customerPaymentMethodsResponse = RequestWrapper.getCustomerPaymentMethods(accessToken, booking.getCustomer().getId(), booking.getBusinessProfileId());
                checkDefaultPaymentMethod(customerPaymentMethodsResponse);
            }
        }).start();
    }

    /**
     * Acts only when the response holds a non-empty method list; a null or empty response leaves
     * the current list alone. defaultPaymentMethod and isDefaultFound are not changed here; only
     * the adapter gets the server's default id.
     */
    private void checkDefaultPaymentMethod(final CustomerPaymentMethodsResponse customerPaymentMethodsResponse) {

        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (customerPaymentMethodsResponse != null && customerPaymentMethodsResponse.getCustomer_payment_methods() != null && !customerPaymentMethodsResponse.getCustomer_payment_methods().isEmpty()) {

                            int defaultPaymentMethodsId = customerPaymentMethodsResponse.getDefault_payment_method_id();

                            // The list is cleared before the refill so methods removed on the
                            // server disappear. Entries flagged as deleted are skipped.
                            customerPaymentMethodList.clear();

                            for (int i = 0; i < customerPaymentMethodsResponse.getCustomer_payment_methods().size(); i++) {
                                if (!customerPaymentMethodsResponse.getCustomer_payment_methods().get(i).getIsDeleted())
                                    customerPaymentMethodList.add(customerPaymentMethodsResponse.getCustomer_payment_methods().get(i));
                            }
                            defaultPaymentAdapter = new DefaultPaymentPayNowAdapter(MainApplication.sLastActivity, ConfirmPayNowDialog.this, customerPaymentMethodList, defaultPaymentMethodsId, customer_id, booking.getBusinessProfileId());
                            rc_payment_method.setAdapter(defaultPaymentAdapter);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
            });

        }

    }

    /**
     * Opens PaymentDetailsActivity with fragmentType 4 and request code 201, started from this
     * dialog so that its onActivityResult receives the result.
     */
    @Override
    public void openPaymentMethods(int id) {
        Intent intent = new Intent(getActivity(), PaymentDetailsActivity.class);
        intent.putExtra("fragmentType", 4);
        startActivityForResult(intent, 201);
    }

    /**
     * Three cases. A booking with a referral code hides the promo field and the discount rows. An
     * enabled flag of 1 shows the field and watches it. Anything else just hides the field.
     */
    private void setPromoCode() {
        try {

            if(booking.getReferral_code() != null && !booking.getReferral_code().equalsIgnoreCase("")){
                til_promo_code.setVisibility(View.GONE);
                ll_promo.setVisibility(View.GONE);
                rl_old_balance_due.setVisibility(View.GONE);
                rl_balance_due.setVisibility(View.GONE);
            }else if(isPromCodeEnable == 1) {
                til_promo_code.setVisibility(View.VISIBLE);
                ed_promo_code.setEnabled(true);
                ed_promo_code.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Input shorter than 8 characters, including empty input, resets all promo
                        // state and hides the discount rows. At 8 or more characters each edit
                        // sends a new check while connected. For example, typing a 10-character
                        // code checks at 8, 9 and 10 characters.
                        if (s.toString().equals("") || s.toString().length() < 8) {
                            isValidPromo = false;
                            promoCode = "";
                            promo_discount = 0;
                            til_promo_code.setErrorEnabled(false);
                            ll_promo.setVisibility(View.GONE);
                            rl_old_balance_due.setVisibility(View.GONE);
                            rl_balance_due.setVisibility(View.GONE);
                        } else {
                            if (MainApplication.isConnected)
                                checkPromoCode(booking.getQoute() , s.toString(), booking.getCustomer().getId());
                        }

                        if (s.toString().equals("")) {
                            til_promo_code.setErrorEnabled(false);
                        }
                    }
                });
                // A code from the caller takes priority over the stored one. The watcher is added
                // first so that setText triggers a check for a pre-filled code of 8 or more
                // characters.
                if (promoCode != null && !promoCode.equalsIgnoreCase("")) {
                    ed_promo_code.setText(promoCode);
                } else {
                    setPromoCodeFromSharedPreference();
                }
            }else{
                til_promo_code.setVisibility(View.GONE);
            }



        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Fills the field with the stored code, if there is one. An empty stored value leaves the
     * field blank and runs no check.
     */
    private void setPromoCodeFromSharedPreference() {
        try {
            String promo = CustomerSharedPreferenceConstant.getSharedPreferencePromoCode(MainApplication.getContext());
            if (!promo.equalsIgnoreCase("")) {
                ed_promo_code.setText(promo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows the promo spinner, then checks the code on a new thread against the full quote, not
     * the reduced balance. Success sets isValidPromo, promo_discount and promoCode and posts
     * setPriceWithPromo. An error clears the state, stores the code through
     * setSharedPreferenceNotValidPromoCode and posts the server message as the field error.
     */
    private void checkPromoCode(final double total_amount, final String code, final int customer_id) {

        showPromoProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    final CheckReferralCodeValidityResponse referralCodeValidityResponse = RequestWrapper.CheckReferralCodeValidity(customer_id, code, total_amount);

                    // A null, unauthorised or untyped response changes nothing, so the earlier
                    // promo state stays as it was; only the spinner is hidden.
                    if (referralCodeValidityResponse != null && referralCodeValidityResponse.getAuthrezed() && referralCodeValidityResponse.getType() != null) {
                        switch (referralCodeValidityResponse.getType()) {
                            case success:
                                isValidPromo = true;
                                promo_discount = referralCodeValidityResponse.getReferral_code_discount();
                                    promoCode = code;

                                if (MainApplication.sLastActivity != null) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setPriceWithPromo();

                                        }
                                    });

                                }
                                break;

                            case error:
                                isValidPromo = false;

                                CustomerSharedPreferenceConstant.setSharedPreferenceNotValidPromoCode(MainApplication.getContext(), code);
                                if (MainApplication.sLastActivity != null) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The server's message is shown as the field error,
                                            // with a trailing space appended.
                                            til_promo_code.setError(referralCodeValidityResponse.getMsg() + " ");
                                        }
                                    });

                                }
                                promoCode = "";
                                break;
                        }
                    }
                } catch (Exception e) {
                    // On an exception the code is treated as invalid, so a non-empty field blocks
                    // confirm until a later check succeeds.
                    e.printStackTrace();
                    promoCode = "";
                    isValidPromo = false;
                } finally {
                    dismissPromoProgress();
                }
            }
        }).start();
    }
    /**
     * Recomputes the same base balance as onCreateDialog and subtracts promo_discount. For
     * example, a base of 120 with a discount of 20 shows 120 as the old balance and 100 as the new
     * one.
     */
    private void setPriceWithPromo() {
        til_promo_code.setErrorEnabled(false);
        ll_promo.setVisibility(View.GONE);
        rl_balance_due.setVisibility(View.VISIBLE);
        rl_old_balance_due.setVisibility(View.VISIBLE);
        double amount = (booking.getQoute())- booking.getPaid_amount();
        double totalUnapprovedPayments = getTotalOfUnapprovedPayments();
        amount = amount - totalUnapprovedPayments;
        double balance_due = amount - promo_discount;
        String formattedPromoDiscount = "" + CustomerUtils.precision.format(promo_discount);
        String formattedPrice = "" + CustomerUtils.precision.format(amount);
        String formattedDiscountedPrice = "" + CustomerUtils.precision.format(balance_due);

        tv_promo.setText(formattedPromoDiscount);
        tv_old_balance_due.setText(formattedPrice);
        tv_balance_due.setText(formattedDiscountedPrice);

    }

    /**
     * Posts the spinner change to the UI thread, since checkPromoCode calls this from before its
     * worker starts. Nothing happens if sLastActivity is null.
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
     * Called from the worker's finally block, so the spinner is hidden after every check, whatever
     * its outcome.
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
     * When connected, shows the terms spinner and fetches the customer's terms on a new thread.
     * Only an authorised response with non-blank text opens PaymentTermsAndConditionDialog; every
     * other path, including offline and exceptions, just hides the spinner.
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
                                if (MainApplication.sLastActivity != null)
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                PaymentTermsAndConditionDialog paymentTermsAndConditionDailog = PaymentTermsAndConditionDialog.getInstance(customerTermsAndConditionsResponse);
                                                paymentTermsAndConditionDailog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "PAYMENTTERMS");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    });

                            } else {
                                dismissProgress();

                            }
                        } else
                            dismissProgress();


                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        dismissProgress();
                    }
                }
            }).start();
        } else
            dismissProgress();


    }

    /**
     * Posts to sLastActivity's UI thread because getTermsAndConditions calls it from its worker
     * thread.
     */
    public void showProgress(){
        MainApplication.sLastActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                pb_payment_terms.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides the terms spinner on the UI thread. It is called on every exit path of
     * getTermsAndConditions.
     */
    public void dismissProgress(){
        MainApplication.sLastActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                pb_payment_terms.setVisibility(View.GONE);
            }
        });
    }
}
