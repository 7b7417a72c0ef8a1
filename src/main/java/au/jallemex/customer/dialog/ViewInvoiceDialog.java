/*
 * Shows one booking's invoice in a dialog: customer and address, invoice and due dates, subtotal,
 * taxes, fees, refunds, pending payments and the balance. The customer can view a receipt, email
 * the invoice, enter a promo code for the server to check, or start a payment. newInstance calls
 * setBooking, which reads the customer settings and builds the date formatter that onCreateDialog
 * needs when it fills the views. Pay now runs checkPayment on a worker thread, which routes to a
 * gateway screen or, through checkDefaultPaymentMethod, to ConfirmPayNowDialog. The promo check
 * runs on its own worker thread and passes its result back through the volatile isValidPromo and
 * latestPromoCode fields, which the pay flow reads before it opens the confirm dialog.
 */
package au.jallemex.customer.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CheckReferralCodeValidityResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethod;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethodsResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingDifferentTaxRate;
import au.jallemex.app.db.table.Payments;
import au.jallemex.app.db.table.Refunds;
import au.jallemex.customer.activity.CustomerEmailReceiptActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoicePayPalActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceSquareWebViewActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceWebViewActivity;
import au.jallemex.customer.adapter.ServicesBookingDetailsAdapter;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static au.jallemex.app.api.RequestWrapper.getCheckPayment;
import static au.jallemex.app.app.MainApplication.isConnected;
import static au.jallemex.app.app.MainApplication.sLastActivity;
import static au.jallemex.customer.utils.CustomerUtils.fromHtml;
import static au.jallemex.customer.utils.CustomerUtils.precision;

/**
 * All state comes from setBooking, not from fragment arguments or a saved bundle. Code running on
 * worker threads reaches the UI through MainApplication.sLastActivity.runOnUiThread.
 */
public class ViewInvoiceDialog extends DialogFragment {

    /**
     * Set only in setBooking. It stays null when the framework recreates the fragment through the
     * empty constructor.
     */
    private Booking booking;

    /**
     * When true, onCreateDialog clicks the receipt button itself once the dialog is built.
     */
    private boolean isViewReceipt;

    /**
     * Kept as a field because setPrice redraws the balance after a promo check succeeds.
     */
    private TextView tv_balance_due;
    private TextView tv_unApprove_refund;
    private LinearLayout ll_unApprove_refund;
    private TextInputLayout til_promo_code;

    /**
     * Passed with every payment request in checkPayment and checkDefaultPaymentMethod.
     */
    private String accessToken;
    private String publicAPIKey;
    private String vatName;
    private double vatValue;
    private String currency_symbol;

    private EditText ed_promo_code;

    private TextView tv_promo;
    private TextView tv_promo_label;
    /**
     * Only the value 1 turns on promo entry, and only when the invoice is still unpaid and the
     * booking has no referral code yet.
     */
    private int isPromoCodeEnable;

    /**
     * Written by the promo worker thread and read on the UI thread by the pay flow. It is reset to
     * false on every edit of the promo field, so a code counts only after its own check succeeds.
     */
    private volatile boolean isValidPromo;

    /**
     * Holds the code most recently sent for checking. A response for any other code is dropped,
     * and it is set to null on every edit so that checks still in flight are ignored.
     */
    private volatile String latestPromoCode;

    private TextView tv_pay_now;

    private ProgressBar pb_pay_now;
    private ProgressBar pb_promo_code;

    /**
     * Chooses the payment route in checkPayment once the server accepts the payment check.
     */
    private int paymentGateWayId;

    /**
     * Built by DateTimeFormat. It formats both the invoiced date and the due date.
     */
    private SimpleDateFormat sdfDateFormat;

    private String date_format;

    /**
     * Chooses the label string that starts each tax line.
     */
    private boolean include_tax;

    /**
     * The discount from the last successful promo check, passed on to setPrice.
     */
    private double promo_discount;

    /**
     * A field so that setPrice can hide it from the UI thread after a promo check.
     */
    private ViewGroup ll_promo;

    /**
     * Uses the date_format pattern read from preferences, so it must run after that value is set.
     * setBooking calls it as its last step. The English locale keeps month names fixed, and the
     * device's default time zone is used for display.
     */
    public void DateTimeFormat() {
        sdfDateFormat = new SimpleDateFormat(date_format, Locale.ENGLISH);
        sdfDateFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. An
     * instance made this way has no booking.
     */
    public ViewInvoiceDialog() {
    }

    /**
     * Depends on MainApplication.sLastActivity being set, because setBooking reads preferences
     * from it.
     */
    public static ViewInvoiceDialog newInstance(Booking booking, boolean isViewReceipt) {
        ViewInvoiceDialog ViewInvoiceDialog = new ViewInvoiceDialog();
        ViewInvoiceDialog.setBooking(booking, isViewReceipt);
        return ViewInvoiceDialog;
    }

    /**
     * Reads settings from the "CUSTOMER_SETTING" preferences of sLastActivity, which must be
     * non-null here. The defaults are gateway 0, promo codes off (0), tax not included and a VAT
     * of 0. vat_value is stored as a float and widened to double.
     */
    public void setBooking(Booking booking, boolean isViewReceipt) {
        // The booking is held by reference, and every total and row below is read from it when the
        // dialog is built.
        this.booking = booking;
        final SharedPreferences pt = MainApplication.sLastActivity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        vatName = pt.getString("vat_name", "");
        vatValue = pt.getFloat("vat_value", 0);
        currency_symbol = pt.getString("currency_symbol", "");
        accessToken = pt.getString("access_code", "");
        date_format = pt.getString("date_format", "");
        publicAPIKey = pt.getString("publicAPIKey", "");
        paymentGateWayId = pt.getInt("gateway_payment_id", 0);
        isPromoCodeEnable = pt.getInt("is_promo_code_enable", 0);
        include_tax = pt.getBoolean("include_tax", false);

        this.isViewReceipt = isViewReceipt;
        DateTimeFormat();
    }

    /**
     * Runs after onCreateDialog, so getDialog() is the Dialog built there. ADJUST_PAN moves the
     * window up instead of resizing it when the keyboard opens for the promo field, and
     * STATE_HIDDEN keeps the keyboard closed at first. The transparent background leaves only the
     * layout's own background visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams
                            .SOFT_INPUT_STATE_HIDDEN);
        }
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        // Fragment.onCreateView returns null because no layout was given to the constructor, so
        // the dialog keeps the content view set in onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // After the system recreates this fragment, newInstance has not run, so there is no
        // booking to show and the dialog closes itself.
        if (booking == null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        // Inflated with no parent because the view is later set as the content of the dialog's
        // window.
        @SuppressLint("InflateParams") View view = View.inflate(getActivity(), R.layout.customer_view_invoice, null);
        LinearLayout ll_remove = view.findViewById(R.id.ll_remove);
        LinearLayout ll_cancellation_fee = view.findViewById(R.id.ll_cancellation_fee);
        LinearLayout ll_call_out_fee = view.findViewById(R.id.ll_call_out_fee);
        LinearLayout ll_discount = view.findViewById(R.id.ll_discount);
        LinearLayout ll_unApprove = view.findViewById(R.id.ll_unApprove);

        LinearLayout ll_refund = view.findViewById(R.id.ll_refund);

        ll_promo = view.findViewById(R.id.ll_promo);

        LinearLayout ll_first_offer = view.findViewById(R.id.ll_first_offer);

        TextView tv_refund = view.findViewById(R.id.tv_refund);
        TextView tv_unApprove = view.findViewById(R.id.tv_unApprove);
        TextView tv_discount = view.findViewById(R.id.tv_discount);
        TextView tv_cancellation_fee = view.findViewById(R.id.tv_cancellation_fee);
        TextView tv_call_out_fee = view.findViewById(R.id.tv_call_out_fee);
        TextView tv_customer_name = view.findViewById(R.id.tv_customer_name);
        TextView tv_invoice_num = view.findViewById(R.id.tv_invoice_num);
        TextView tv_address = view.findViewById(R.id.tv_address);
        TextView tv_invoiced_date = view.findViewById(R.id.tv_invoiced_date);
        TextView tv_due_date = view.findViewById(R.id.tv_due_date);
        TextView tv_gst_name = view.findViewById(R.id.tv_gst_name);
        TextView tv_gst = view.findViewById(R.id.tv_gst);
        TextView tv_sub_total = view.findViewById(R.id.tv_sub_total);
        TextView tv_paid_amount = view.findViewById(R.id.tv_paid_amount);
        tv_balance_due = view.findViewById(R.id.tv_balance_due);
        tv_pay_now = view.findViewById(R.id.tv_pay_now);
        TextView tv_view_receipt = view.findViewById(R.id.tv_view_receipt);
        TextView tv_email_invoice = view.findViewById(R.id.tv_email_invoice);
        tv_promo = view.findViewById(R.id.tv_promo);
        tv_promo_label = view.findViewById(R.id.tv_promo_label);
        ed_promo_code = view.findViewById(R.id.ed_promo_code);
        RecyclerView rc_services = view.findViewById(R.id.rc_services);
        til_promo_code = view.findViewById(R.id.til_promo_code);
        tv_unApprove_refund = view.findViewById(R.id.tv_unApprove_refund);
        ll_unApprove_refund = view.findViewById(R.id.ll_unApprove_refund);
        pb_pay_now = view.findViewById(R.id.pb_pay_now);
        pb_promo_code = view.findViewById(R.id.pb_promo_code);
        TextView tv_MinPrice = view.findViewById(R.id.tv_MinPrice);
        ViewGroup ll_minPrice = view.findViewById(R.id.ll_minPrice);
        ViewGroup ll_gst = view.findViewById(R.id.ll_gst);

        // Shows the invoice number with a leading "#".
        tv_invoice_num.setText("#" + booking.getInvoices().getInvoice_number());
        // Shows the business name only when the customer type is set and is not "Residential"
        // (case ignored), and the business name is non-empty. A null type, a Residential type or
        // an empty business name falls back to the person's name.
        tv_customer_name.setText(booking.getCustomer().getCustomer_type() != null && !booking
                .getCustomer()
                .getCustomer_type()
                .equalsIgnoreCase("Residential") && booking.getCustomer().getBusiness_name() != null && !booking
                .getCustomer()
                .getBusiness_name()
                .equalsIgnoreCase("") ? booking.getCustomer().getBusiness_name() : booking.getCustomer().getName());
        // Two lines: street number and street joined by a comma, then suburb, state and postcode
        // separated by spaces.
        tv_address.setText(booking.getCustomer().getStreet_number() + "," + booking
                .getCustomer()
                .getStreet_address() + "\n" + booking.getCustomer().getSuburb() + " " + booking
                .getCustomer()
                .getState() + " " + booking.getCustomer().getPostcode());
        tv_invoiced_date.setText(sdfDateFormat.format(booking.getInvoices().getCreated()));
        // The due date is the creation date plus due_date days. A due_date of 14 lands 14 calendar
        // days later, and Calendar.add rolls over month and year ends.
        Calendar c = Calendar.getInstance();
        c.setTime(booking.getInvoices().getCreated());
        c.add(Calendar.DATE, booking.getInvoices().getDue_date());
        tv_due_date.setText(sdfDateFormat.format(c.getTime()));

        // A minimum price replaces the subtotal when the flag is set and sub_total does not exceed
        // it. With sub_total 80 and minPrice 100, the subtotal shows 100 and the minimum-price row
        // appears. With minPrice 0 and sub_total 0, the subtotal stays 0 and the row stays hidden.
        double subTotal = booking.getSub_total();
        if (booking.getSub_total() <= booking.getMinPrice() && booking.getConsiderMinPrice()) {
            subTotal = booking.getMinPrice();
            tv_MinPrice.setText(fromHtml(currency_symbol) + precision.format(booking.getMinPrice()));
            if (booking.getMinPrice() > 0) {
                ll_minPrice.setVisibility(View.VISIBLE);
            } else {
                ll_minPrice.setVisibility(View.GONE);
            }
        } else {
            ll_minPrice.setVisibility(View.GONE);
        }

        // qoute is the invoice total used both for the balance and for the paid-in-full test
        // below.
        double qoute = booking.getQoute();
        double totalOfUnapprovedPayments = getTotalOfUnapprovedPayments();

        String s_sub_total = fromHtml(currency_symbol) + precision.format(subTotal);
        // One line per tax rate goes into the names column and the values column. Lines are joined
        // with newlines and have no trailing newline, so two rates give two lines in each column.
        // An empty list hides the tax row.
        List<BookingDifferentTaxRate> booking_tax_rate = new ArrayList<>(booking.getDifferent_tax_rate());
        if (!booking_tax_rate.isEmpty()) {
            ll_gst.setVisibility(View.VISIBLE);
            StringBuilder tax_names = new StringBuilder();
            StringBuilder tax_values = new StringBuilder();
            String amount_text = include_tax ? getString(R.string.include_tax) : getString(R.string.total_tax_with);
            for (int i = 0; i < booking_tax_rate.size(); i++) {
                tax_names.append(amount_text).append("(").append(precision.format(booking_tax_rate.get(i).getName())).append("%)");
                tax_values.append(fromHtml(currency_symbol)).append(precision.format(booking_tax_rate.get(i).getValue()));
                if (i < booking_tax_rate.size() - 1) {
                    tax_names.append("\n");
                    tax_values.append("\n");
                }
            }
            tv_gst_name.setText(tax_names);
            tv_gst.setText(tax_values);
        } else {
            ll_gst.setVisibility(View.GONE);
        }
        // Unapproved refunds are summed separately and shown in their own row, away from the
        // approved refund amount.
        double totalOfUnapprovedRefunds = getTotalOfUnapprovedRefunds();

        String s_promo = fromHtml(currency_symbol) + precision.format(booking.getReferral_code_discount());

        String total_due = fromHtml(currency_symbol) + precision.format(booking.getPaid_amount());
        // The balance here subtracts only paid_amount. With qoute 150 and paid 50 it shows 100.
        // setPrice later subtracts a promo discount from the same figure.
        String balance_due = fromHtml(currency_symbol) + precision.format(qoute - booking.getPaid_amount());
        String s_cancellation_fee = fromHtml(currency_symbol) + precision.format(booking.getCancellation_fee());
        String s_call_out = fromHtml(currency_symbol) + precision.format(booking.getCall_out_fee());
        String s_discount = fromHtml(currency_symbol) + precision.format(booking.getDiscount_included());
        String s_unApprove = fromHtml(currency_symbol) + precision.format(totalOfUnapprovedPayments);
        String s_refund = fromHtml(currency_symbol) + precision.format(booking.getRefund());
        String s_refund_unApprove = fromHtml(currency_symbol) + precision.format(totalOfUnapprovedRefunds);
        tv_promo.setText(s_promo);
        tv_sub_total.setText(s_sub_total);
        tv_paid_amount.setText(total_due);
        tv_balance_due.setText(balance_due);

        tv_cancellation_fee.setText(s_cancellation_fee);
        tv_call_out_fee.setText(s_call_out);
        tv_discount.setText(s_discount);
        tv_unApprove.setText(s_unApprove);
        tv_refund.setText(s_refund);
        tv_unApprove_refund.setText(s_refund_unApprove);

        // Each optional row shows for any non-zero amount, negatives included, and is hidden at
        // exactly zero.
        if (booking.getCancellation_fee() == 0) {
            ll_cancellation_fee.setVisibility(View.GONE);
        } else {
            ll_cancellation_fee.setVisibility(View.VISIBLE);
        }
        if (booking.getCall_out_fee() == 0) {
            ll_call_out_fee.setVisibility(View.GONE);
        } else {
            ll_call_out_fee.setVisibility(View.VISIBLE);
        }
        if (booking.getDiscount_included() == 0) {
            ll_discount.setVisibility(View.GONE);
        } else {
            ll_discount.setVisibility(View.VISIBLE);
        }
        if (totalOfUnapprovedPayments == 0) {
            ll_unApprove.setVisibility(View.GONE);
        } else {
            ll_unApprove.setVisibility(View.VISIBLE);
        }

        if (totalOfUnapprovedRefunds == 0) {
            ll_unApprove_refund.setVisibility(View.GONE);
        } else {
            ll_unApprove_refund.setVisibility(View.VISIBLE);
        }

        if (booking.getRefund() == 0) {
            ll_refund.setVisibility(View.GONE);
        } else {
            ll_refund.setVisibility(View.VISIBLE);
        }

        // Nested scrolling is off, so the services list does not take part in nested scrolling
        // with its parent.
        rc_services.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rc_services.setNestedScrollingEnabled(false);
        // With no services the list gets no adapter and stays empty.
        if (booking.getBookingService() != null) {
            ArrayList bookingService = new ArrayList<>(booking.getBookingService());
            rc_services.setAdapter(new ServicesBookingDetailsAdapter(bookingService, getActivity(), booking, false, -2));
        }

        // The invoice counts as settled when approved plus unapproved payments reach the total,
        // both sides passed through CustomerUtils.roundTwoDecimals first. Paid 60 and pending 40
        // against 100 shows the receipt. Paid 60 with nothing pending shows Pay now, and the
        // balance of 40 goes to setPromoCodePayNow.
        if (CustomerUtils.roundTwoDecimals(booking.getPaid_amount() + totalOfUnapprovedPayments) >= CustomerUtils
                .roundTwoDecimals(qoute)) {
            tv_view_receipt.setVisibility(View.VISIBLE);
            tv_pay_now.setVisibility(View.GONE);
            setPromoCode(ll_promo, ed_promo_code, til_promo_code);
        } else {
            tv_view_receipt.setVisibility(View.GONE);
            tv_pay_now.setVisibility(View.VISIBLE);
            setPromoCodePayNow(ll_promo, ed_promo_code, til_promo_code, qoute - booking.getPaid_amount());
        }

        // Shown on sLastActivity's fragment manager. Any failure is logged to Crashlytics and the
        // invoice stays open.
        tv_view_receipt.setOnClickListener(v -> {
            try {
                ViewReceiptDialog
                        .getInstance(booking, currency_symbol, date_format)
                        .show(MainApplication.sLastActivity.getSupportFragmentManager(), "ViewReceipt");
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });

        // A booking without an invoice ignores the tap.
        tv_pay_now.setOnClickListener(v -> {
            if (booking.getInvoices() != null) {
                checkPayment(booking.getId());
            }
        });

        // Must come after the receipt listener is attached, or the click would do nothing.
        if (isViewReceipt) {
            tv_view_receipt.performClick();
        }

        // Passes the invoice id, customer id and invoice number as extras to the email screen.
        tv_email_invoice.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), CustomerEmailReceiptActivity.class);
            intent.putExtra("invoice_id", booking.getInvoices().getId());
            intent.putExtra("customer_id", booking.getCustomer().getId());
            intent.putExtra("invoice_num", booking.getInvoices().getInvoice_number());
            startActivity(intent);
        });

        ll_remove.setOnClickListener(v -> dismiss());

        // A plain Dialog carries the inflated view. requestFeature must run before setContentView,
        // because Android rejects feature requests once content has been added.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(view);
        // Full width, with height fitted to the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    /**
     * Used when the invoice is settled: promo entry is hidden in both branches. An existing
     * referral code is put into the field and the field is disabled.
     */
    private void setPromoCode(ViewGroup ll_promo, EditText ed_promo_code, TextInputLayout til_promo_code) {
        try {
            if (booking.getReferral_code() != null && !booking.getReferral_code().equalsIgnoreCase("")) {
                til_promo_code.setVisibility(View.GONE);
                ll_promo.setVisibility(View.GONE);
                ed_promo_code.setEnabled(false);
                ed_promo_code.setText(booking.getReferral_code());
            } else {
                til_promo_code.setVisibility(View.GONE);
                ll_promo.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Used while a balance remains. total is qoute minus paid_amount and is sent with each promo
     * check. There are three cases: an existing referral code is shown read-only and hidden; promo
     * entry turned on shows the field with a watcher; otherwise the field is hidden.
     */
    private void setPromoCodePayNow(ViewGroup ll_promo, EditText ed_promo_code, TextInputLayout til_promo_code, double total) {
        try {
            if (booking.getReferral_code() != null && !booking.getReferral_code().equalsIgnoreCase("")) {
                til_promo_code.setVisibility(View.GONE);
                ll_promo.setVisibility(View.GONE);
                ed_promo_code.setEnabled(false);
                ed_promo_code.setText(booking.getReferral_code());
            } else {
                if (isPromoCodeEnable == 1) {
                    til_promo_code.setVisibility(View.VISIBLE);
                    ed_promo_code.setEnabled(true);

                    ed_promo_code.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int before, int
                                count) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Every change drops the result of an earlier check; one that leaves 8
                            // or more characters starts a new server check. Shorter input, or input
                            // while offline, sends nothing. Clearing the field removes any error
                            // shown under it.
                            isValidPromo = false;
                            latestPromoCode = null;
                            if (!editable.toString().equals("")) {
                                if (editable.toString().length() >= 8) {
                                    if (MainApplication.isConnected) {
                                        checkPromoCode(total, editable.toString(), booking.getCustomer().getId());
                                    }
                                }
                            } else {
                                if (editable.toString().equals("")) {
                                    til_promo_code.setErrorEnabled(false);
                                }
                            }
                        }
                    });
                    // Runs after the watcher is attached, so filling in a saved code fires
                    // afterTextChanged and checks it at once if it has 8 or more characters.
                    setPromoCodeFromSharedPreference(ed_promo_code);
                } else {
                    til_promo_code.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Fills the field only when the saved code is non-empty. A failure is logged and the field is
     * left as it was.
     */
    private void setPromoCodeFromSharedPreference(EditText ed_promo_code) {
        try {
            String sharedPreferencePromoCode = CustomerSharedPreferenceConstant.getSharedPreferencePromoCode(MainApplication.getContext());
            if (!sharedPreferencePromoCode.equalsIgnoreCase("")) {
                ed_promo_code.setText(sharedPreferencePromoCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Adds up the amounts of payments not yet approved. It returns 0 when the invoice or its
     * payment list is missing. If an exception occurs partway through, the sum so far is returned.
     */
    private double getTotalOfUnapprovedPayments() {
        double amount = 0;
        try {
            if (booking.getInvoices() != null && booking.getInvoices().getPayments() != null) {
                for (Payments payments : booking.getInvoices().getPayments()) {
                    if (!payments.getIs_approved()) {
                        amount += payments.getAmount();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return amount;
    }

    /**
     * The payment check is a blocking network call, so it runs on a new thread, and every view
     * change goes through runOnUiThread. When offline, only the no-connection message appears and
     * the spinner is not shown.
     */
    public void checkPayment(final int booking_id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isConnected) {
                        showProgress();
                        MsgProfileResponse msgProfileResponse = getCheckPayment(booking_id, booking.getCustomer().getId(), accessToken);
                        if (msgProfileResponse != null) {
                            // An error response hides the spinner and shows the server's title and
                            // message. A null response only hides the spinner.
                            switch (msgProfileResponse.getType()) {
                                case error:
                                    try {
                                        dismissProgress();
                                        MsgWrapper.MsgshowErrorDialog(msgProfileResponse.getTitle(), msgProfileResponse.getMsg(), sLastActivity.getString(R.string.dismiss));
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                        dismissProgress();
                                    }
                                    break;
                                case success:
                                    // Gateway 0 means no payment route, so an error message is
                                    // shown and the invoice dialog closes.
                                    if (paymentGateWayId == 0) {
                                        MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string
                                                .company_did_not_have_eway_account));
                                        dismiss();
                                    } else if (paymentGateWayId == 7) {
                                        // Square payment
                                        Intent intent = new Intent(sLastActivity, CustomerPayInvoiceSquareWebViewActivity
                                                .class);
                                        intent.putExtra("booking_id", booking.getId());
                                        // Each gateway screen is started from sLastActivity with
                                        // request code 101, so the result goes to that activity
                                        // and not to this dialog, which is then closed.
                                        sLastActivity.startActivityForResult(intent, 101);
                                        sLastActivity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                        dismiss();
                                    } else if (paymentGateWayId == 10) {
                                        /* PAYPAL */
                                        Intent intent = new Intent(sLastActivity, CustomerPayInvoicePayPalActivity.class);
                                        intent.putExtra("booking_id", booking.getId());
                                        sLastActivity.startActivityForResult(intent, 101);
                                        sLastActivity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                        dismiss();
                                    } else if (paymentGateWayId == 3 || paymentGateWayId == 5 || paymentGateWayId == 6 ||
                                            paymentGateWayId == 8) {
                                        checkDefaultPaymentMethod();
                                    } else {
                                        // Any other gateway id opens the generic web view payment
                                        // screen.
                                        Intent intent = new Intent(sLastActivity, CustomerPayInvoiceWebViewActivity.class);
                                        intent.putExtra("booking_id", booking.getId());
                                        sLastActivity.startActivityForResult(intent, 101);
                                        sLastActivity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                        dismiss();
                                    }
                                    break;
                            }
                        } else {
                            dismissProgress();
                        }
                    } else {
                        MsgWrapper.MsgNoInternetConnection();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    dismissProgress();
                }
            }
        }
        ).start();
    }

    /**
     * Swaps the Pay now button for its spinner on the UI thread. Nothing happens when
     * sLastActivity is null.
     */
    private void showProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pb_pay_now.setVisibility(View.VISIBLE);
                        tv_pay_now.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows the spinner beside the promo field while a check runs.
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
     * Restores the Pay now button after a payment check ends in any way.
     */
    private void dismissProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pb_pay_now.setVisibility(View.GONE);
                        tv_pay_now.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Called from the promo check's finally block, so the spinner goes away on every outcome.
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
     * Fetches the customer's stored payment methods on the calling worker thread and builds the
     * confirm dialog on the UI thread. Deleted methods are left out. The default is the
     * non-deleted method whose id matches default_payment_method_id, and if ids repeat the last
     * match wins. With ids 4 (deleted), 7 and 9 and default 7, the list is 7 and 9 and 7 is the
     * default. With default 4, there is no default and OpenTheConfirmDialog receives 7 and 9.
     */
    private void checkDefaultPaymentMethod() {
        try {
            if (isConnected) {
                final CustomerPaymentMethodsResponse customerPaymentMethodsResponse =
                        RequestWrapper.getCustomerPaymentMethods(accessToken, booking.getCustomer().getId(), booking.getBusinessProfileId());
                if (customerPaymentMethodsResponse != null && customerPaymentMethodsResponse.getCustomer_payment_methods() != null && !customerPaymentMethodsResponse.getCustomer_payment_methods().isEmpty()) {
                    if (MainApplication.sLastActivity != null) {
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CustomerPaymentMethod defaultPaymentMethod = null;
                                    boolean hasDefaultPaymentMethod = false;
                                    int default_payment_method_id = customerPaymentMethodsResponse
                                            .getDefault_payment_method_id();
                                    ArrayList<CustomerPaymentMethod> customer_payment_methods = new ArrayList<>();
                                    for (int i = 0; i < customerPaymentMethodsResponse
                                            .getCustomer_payment_methods().size(); i++) {
                                        if (customerPaymentMethodsResponse.getCustomer_payment_methods().get(i).getId() ==
                                                default_payment_method_id && customerPaymentMethodsResponse
                                                .getCustomer_payment_methods()
                                                .get(i)
                                                .getIsDeleted() == false) {
                                            defaultPaymentMethod = customerPaymentMethodsResponse.getCustomer_payment_methods().get(i);
                                            hasDefaultPaymentMethod = true;
                                        }
                                        if (!customerPaymentMethodsResponse
                                                .getCustomer_payment_methods()
                                                .get(i)
                                                .getIsDeleted()) {
                                            customer_payment_methods.add(customerPaymentMethodsResponse.getCustomer_payment_methods().get(i));
                                        }
                                    }
                                    if (hasDefaultPaymentMethod && defaultPaymentMethod != null) {
                                        // A code typed into the enabled field blocks payment until
                                        // its check has succeeded. It then goes to the confirm
                                        // dialog, and an invalid code shows an error under the
                                        // field instead.
                                        if (ed_promo_code.isEnabled() && !ed_promo_code
                                                .getText()
                                                .toString()
                                                .equalsIgnoreCase("")) {
                                            if (isValidPromo) {
                                                try {
                                                    ConfirmPayNowDialog
                                                            .getInstance(booking, defaultPaymentMethod, getActivity(), customer_payment_methods, ed_promo_code
                                                                    .getText()
                                                                    .toString())
                                                            .show(MainApplication.sLastActivity.getSupportFragmentManager(), "ConfirmPayNowDialog");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }
                                            } else {
                                                til_promo_code.setError(MainApplication.sLastActivity.getString(R.string.invalid_promo_code));
                                            }
                                        } else {
                                            try {
                                                ConfirmPayNowDialog
                                                        .getInstance(booking, defaultPaymentMethod, getActivity(), customer_payment_methods, "")
                                                        .show(MainApplication.sLastActivity.getSupportFragmentManager(), "ConfirmPayNowDialog");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    } else {
                                        OpenTheConfirmDialog(customer_payment_methods);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        });
                    }
                } else {
                    // An empty or null list still opens the confirm dialog, with no payment
                    // methods.
                    MainApplication.sLastActivity.runOnUiThread(() -> OpenTheConfirmDialog(new ArrayList<>()));
                }
                // The spinner is restored whichever path was taken above.
                dismissProgress();
                // Posted after the confirm-dialog runnable, so it runs later on the UI thread. The
                // invoice closes unless an entered promo code was not valid, which leaves the
                // dialog open so the customer can correct it.
                MainApplication.sLastActivity.runOnUiThread(() -> {
                    if (!ed_promo_code.isEnabled() || ed_promo_code.getText().toString().equalsIgnoreCase("") || isValidPromo) {
                        dismiss();
                    }
                });
            } else {
                MsgWrapper.MsgNoInternetConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Used when there is no usable default method, with the same promo rule as
     * checkDefaultPaymentMethod: a typed code must have passed its check, an empty or disabled
     * field sends "", and an invalid code only shows the error.
     */
    private void OpenTheConfirmDialog(ArrayList<CustomerPaymentMethod> customer_payment_methods) {
        try {
            if (ed_promo_code.isEnabled() && !ed_promo_code
                    .getText()
                    .toString()
                    .equalsIgnoreCase("")) {
                if (isValidPromo) {
                    ConfirmPayNowDialog
                            .getInstance(booking, customer_payment_methods, getActivity(), ed_promo_code
                                    .getText()
                                    .toString())
                            .show(MainApplication.sLastActivity.getSupportFragmentManager(), "ConfirmPayNowDialog");
                } else {
                    til_promo_code.setError(MainApplication.sLastActivity.getString(R.string.invalid_promo_code));
                }
            } else {
                ConfirmPayNowDialog
                        .getInstance(booking, customer_payment_methods, getActivity(), "")
                        .show(MainApplication.sLastActivity.getSupportFragmentManager(), "ConfirmPayNowDialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Checks the code against the server off the main thread for the remaining balance passed in
     * as total. On error, the saved promo code is cleared only when it equals the rejected code,
     * so another saved code survives. On success, the discount is kept and the balance is redrawn
     * on the UI thread. A null or unauthorised response leaves isValidPromo false. An
     * exception sets it to false. The spinner is hidden in finally, so it also goes away on
     * failure.
     */
    private void checkPromoCode(double total, final String promo_code, final int customer_id) {
        // Both fields are set before the thread starts, so a response for an older code finds a
        // different latestPromoCode and is dropped.
        latestPromoCode = promo_code;
        isValidPromo = false;
        showPromoProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CheckReferralCodeValidityResponse checkReferralCodeValidityResponse = RequestWrapper
                            .CheckReferralCodeValidity(customer_id, promo_code, total);
                    // Drops a response for a code that is no longer current. Typing "ABCDEFGH" and
                    // then "ABCDEFGHI" starts two checks, and when the first returns it sees
                    // latestPromoCode is "ABCDEFGHI" and returns. The finally block still hides
                    // the spinner.
                    if (!promo_code.equals(latestPromoCode)) {
                        return;
                    }
                    if (checkReferralCodeValidityResponse != null && checkReferralCodeValidityResponse.getAuthrezed()) {
                        if (checkReferralCodeValidityResponse.getType() != null) {
                            switch (checkReferralCodeValidityResponse.getType()) {
                                case error:
                                    if (CustomerSharedPreferenceConstant.getSharedPreferencePromoCode(MainApplication.getContext())
                                            .equalsIgnoreCase(promo_code)) {
                                        CustomerSharedPreferenceConstant.clearSharedPreferencePromoCode(MainApplication.getContext());
                                    }
                                    if (MainApplication.sLastActivity != null) {
                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The server's message is shown as the error under
                                                // the promo field.
                                                til_promo_code.setError(checkReferralCodeValidityResponse.getMsg() + " ");
                                            }
                                        });
                                    }
                                    isValidPromo = false;
                                    break;
                                case success:
                                    // The discount is stored before the UI update is posted, and
                                    // setPrice uses it to redraw the promo row and the balance.
                                    promo_discount = checkReferralCodeValidityResponse.getReferral_code_discount();
                                    if (MainApplication.sLastActivity != null) {
                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                til_promo_code.setErrorEnabled(false);
                                                setPrice(promo_discount);
                                            }
                                        });
                                    }
                                    isValidPromo = true;
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (promo_code.equals(latestPromoCode)) {
                        isValidPromo = false;
                    }
                } finally {
                    dismissPromoProgress();
                }
            }
        }).start();
    }

    /**
     * A non-zero discount shows the promo label and amount, and zero hides them. The promo entry
     * group is hidden in both cases. The balance is qoute minus paid_amount minus the discount, so
     * 150, 50 and 10 give 90. Unapproved payments are not subtracted here.
     */
    private void setPrice(double discount) {
        try {
            if (discount != 0) {
                ll_promo.setVisibility(View.GONE);
                tv_promo_label.setVisibility(View.VISIBLE);
                tv_promo.setVisibility(View.VISIBLE);
            } else {
                ll_promo.setVisibility(View.GONE);
                tv_promo_label.setVisibility(View.GONE);
                tv_promo.setVisibility(View.GONE);
            }
            String s_promo = fromHtml(currency_symbol) + precision.format(discount);
            tv_promo.setText(s_promo);
            // Recomputed from the booking, not from the label, so repeated successful checks do
            // not stack their discounts.
            double balance_due1 = booking.getQoute() - booking.getPaid_amount();
            try {
                String balance_due = fromHtml(currency_symbol) + precision.format(balance_due1 - discount);
                tv_balance_due.setText(balance_due);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Adds up refunds that are neither approved nor deleted. It returns 0 when the invoice or its
     * refund list is missing, and the sum so far if an exception interrupts the loop.
     */
    private double getTotalOfUnapprovedRefunds() {
        double amount = 0;
        try {
            if (booking.getInvoices() != null && booking.getInvoices().getRefunds() != null) {
                for (Refunds refunds : booking.getInvoices().getRefunds()) {
                    if (!refunds.getIs_approved() && !refunds.getIs_deleted()) {
                        amount += refunds.getAmount();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return amount;
    }


}
