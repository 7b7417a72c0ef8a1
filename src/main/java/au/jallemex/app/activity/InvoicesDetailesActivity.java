/*
 * Shows one invoice and its booking, and lets a field worker act on it: edit the billing address,
 * add services, discounts, refunds and payments, change the invoice number, email the invoice or
 * collect a customer signature. onCreate loads the invoice from the "invoiceID" extra and leaves
 * for another screen when the invoice or booking is missing or billing is hidden for the user. It
 * then tints the screen by invoice type and wires each action. onResume reloads the invoice,
 * redraws the price rows through servicesPrice and reloads the worker's share through
 * setContractorShareNew. Network calls run on plain threads and post results back through
 * MainApplication.sLastActivity, and the fields booking, invoice and tempTotal are replaced and
 * read by refreshBooking, editDiscount, onActivityResult and the click handlers.
 */
package au.jallemex.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.jallemex.app.R;
import au.jallemex.app.Utils.AcceptAndRejectHandler;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.bookingDetails.AddEditBookingAddressActivity;
import au.jallemex.app.activity.bookingDetails.AddServiceActivity;
import au.jallemex.app.activity.bookingDetails.AssignInvoiceActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentAuthorizeNetActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentEWayActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentPayPalActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentSquareActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentSquareWebViewActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentStripe;
import au.jallemex.app.activity.paymentgateways.TakePaymentWePayActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentWebViewActivity;
import au.jallemex.app.adapter.bookingdetails.BookingDetailsBillingServicesListBaseAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.EditInvoiceNumResposne;
import au.jallemex.app.api.respone.EmailResponse;
import au.jallemex.app.api.respone.PaymentTerms;
import au.jallemex.app.api.respone.bookingDetails.BookingContractorPaymentResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingContractorPayment;
import au.jallemex.app.db.table.BookingDifferentTaxRate;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.db.table.ContractorServices;
import au.jallemex.app.db.table.CustomerContact;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.db.table.Payments;
import au.jallemex.app.db.table.Refunds;
import au.jallemex.app.dialog.DialogAccessRequestConfirm;
import au.jallemex.app.dialog.General_dialog;
import au.jallemex.app.dialog.PaymentTermsDialog;
import au.jallemex.app.dialog.bookingdetailsdialogs.AddEditBookingDiscountDialog;
import au.jallemex.app.dialog.bookingdetailsdialogs.ChangeStatusBookingDetailsDialog;
import au.jallemex.app.interfaces.BookingDetailsAddEditActionsCallBack;
import au.jallemex.app.interfaces.Contactable;
import au.jallemex.app.interfaces.EditBookingCallBack;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.app.interfaces.OnAcceptServices;
import au.jallemex.app.interfaces.UpdateAction;
import au.jallemex.customer.utils.CustomerUtils;

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

/**
 * Implements the callbacks its dialogs and child screens call back into: returnInvoiceNum receives
 * the EditInvNumDialog that produced a number, customerContactId opens the signature screen, and
 * refreshBooking and editDiscount receive an edited booking. Each of these swaps in fresh data and
 * redraws the affected sections instead of recreating the activity.
 */
public class InvoicesDetailesActivity extends BaseActivity implements EditInvNumDialogCallback, Contactable, BookingDetailsAddEditActionsCallBack,
        AddEditBookingDiscountDialog.EditDiscountInterface {


    /**
     * Request code for AddServiceActivity; onActivityResult reloads the booking by the returned
     * "bookingId" only when the result is RESULT_OK.
     */
    private static final int ADD_SERVICE_REQUEST_CODE = 1001;
    /**
     * Read from the "isClicked" extra in onCreate and reset to false on every onResume.
     */
    boolean isClicked = false;
    /**
     * Request code handled in onActivityResult exactly like ADD_SERVICE_REQUEST_CODE: on RESULT_OK
     * the booking is reloaded from the returned id and redrawn.
     */
    private static final int EDIT_SERVICE_REQUEST_CODE = 3001;
    /**
     * Set while checkPayment's request thread runs; onBackPressed shows a please-wait snackbar
     * instead of leaving while it is true. The thread clears it on its success, error and
     * exception paths.
     */
    boolean isSaving = false;
    /**
     * Theme colour picked from the invoice type in onCreate; setColorEnableDisable redraws the
     * take-payment button from it, so it must be set before servicesPrice first runs in onResume.
     */
    int color;
    /**
     * The status dialog opened by onResume; kept so onActivityResult can forward results for
     * request code 368 to it.
     */
    DialogFragment changeStatusDialogFragment;

    /**
     * Display name set by setAddress and passed to InvoicesActivity from the customer billings
     * menu item.
     */
    String customer_name;
    Toolbar myToolbar;
    RelativeLayout invoiceActivityActionbar;
    TextView tvBookingNum;
    ExpandableHeightListView rv_services;
    BookingDetailsBillingServicesListBaseAdapter invoiceServicesListAdapter;
    LinearLayout cvPayments;
    LinearLayout cvRefunds;
    TextView tvAddDiscount;
    NestedScrollView nestedScrollView;
    ImageView tvBack;
    TextView tv_customer_name, tv_booking_address, tv_edit_address, add_service;
    ProgressBar pb_add_service;
    TextView tvInvoiceNumber;
    TextView tvInvoiceStatus;
    TextView tv_change_invoice_num;
    TextView tv_take_payment;
    TextView tv_add_refund;
    TextView tv_email_invoice;
    /**
     * Creation time in whole seconds: milliseconds from Date.getTime() divided by 1000 with
     * integer division, so 5,432 ms becomes 5.
     */
    long date;
    ViewGroup ll_chat;
    SwipeRefreshLayout mPullRefreshScrollView;
    LayoutInflater inflater;
    Invoice invoice;
    TextView tv_sub_total, tv_discount, tv_GST_name, tv_GST, tv_total;
    TextView tv_cancellation_fee, tv_call_out_fee, tv_refund;
    ViewGroup ll_call_out_fee, ll_cancellation_fee, ll_refund, ll_unApprove;
    TextView tv_unApprove;
    TextView tv_paid_amount, tv_balance_due;
    ViewGroup ll_discount, ll_tax;
    /**
     * Id from the "invoiceID" extra, 0 when the extra is absent; every reload of the invoice goes
     * through Invoice.getInvoiceByID with this value.
     */
    int invoiceID;
    /**
     * Backing list for the services adapter; setServices clears and refills it in place rather
     * than replacing the list object.
     */
    ArrayList<BookingService> bookingServiceList = new ArrayList<>();
    TextView tv_promo, tv_first_time_offer, tv_promo_label, tv_first_time_offer_label;
    ViewGroup ll_first_offer, ll_promo;
    TextView tv_MinPrice, tv_unApprove_refund;
    ViewGroup ll_minPrice, ll_unApprove_refund;
    Booking booking;
    TextView tv_assign_invoice;
    ProgressBar pb_take_payment, pb_email_invoice, pb_payment_terms;
    ViewGroup rl_customer_billing_info;
    ViewGroup cv_my_earnings;
    TextView tv_share_status, tv_share_amount, tv_breakdown, tv_payment_terms;
    /**
     * Invoice total (the booking quote) from the last servicesPrice run; it is handed to
     * AddEditBookingDiscountDialog.getInstance when a discount is edited.
     */
    double tempTotal;

    /**
     * Worker share last received from the server or read from the booking; the breakdown screen
     * receives it as the "share_amount" extra.
     */
    double share_amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detailes);

        // Callbacks below post to the UI and show dialogs through sLastActivity, so it must name
        // this activity before any of them can fire.
        MainApplication.sLastActivity = this;
        mPullRefreshScrollView = (SwipeRefreshLayout) findViewById(R.id.svRoot);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        tvBack = (ImageView) findViewById(R.id.tv_back);
        tvInvoiceNumber = (TextView) findViewById(R.id.tvInvoiceNumber);
        tvInvoiceStatus = (TextView) findViewById(R.id.tvInvoiceStatus);
        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        tv_booking_address = (TextView) findViewById(R.id.tv_booking_address);
        add_service = (TextView) findViewById(R.id.add_service);
        pb_add_service = findViewById(R.id.pb_add_service);
        tv_change_invoice_num = (TextView) findViewById(R.id.tv_change_invoice_num);
        tv_add_refund = (TextView) findViewById(R.id.tv_dd_refund);
        tv_take_payment = (TextView) findViewById(R.id.tv_take_payment);
        tv_email_invoice = (TextView) findViewById(R.id.tv_email_invoice);
        tv_sub_total = (TextView) findViewById(R.id.tv_sub_total);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        tv_GST = (TextView) findViewById(R.id.tv_GST);
        tv_GST_name = (TextView) findViewById(R.id.tv_GST_name);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_cancellation_fee = (TextView) findViewById(R.id.tv_cancellation_fee);
        tv_call_out_fee = (TextView) findViewById(R.id.tv_call_out_fee);
        tv_refund = (TextView) findViewById(R.id.tv_refund);
        tv_refund = (TextView) findViewById(R.id.tv_refund);
        ll_call_out_fee = (ViewGroup) findViewById(R.id.ll_call_out_fee);
        ll_cancellation_fee = (ViewGroup) findViewById(R.id.ll_cancellation_fee);
        ll_refund = (ViewGroup) findViewById(R.id.ll_refund);
        ll_unApprove = (ViewGroup) findViewById(R.id.ll_unApprove);
        tv_unApprove = (TextView) findViewById(R.id.tv_unApprove);
        tv_paid_amount = (TextView) findViewById(R.id.tv_paid_amount);
        tv_balance_due = (TextView) findViewById(R.id.tv_balance_due);
        ll_discount = (ViewGroup) findViewById(R.id.ll_discount);
        invoiceActivityActionbar = findViewById(R.id.invoiceActivityActionbar);
        tvBookingNum = (TextView) findViewById(R.id.activity_invoice_details_tvBookingNum);
        rv_services = findViewById(R.id.rv_services);
        cvPayments = (LinearLayout) findViewById(R.id.activity_invoice_details_cvPayments);
        cvRefunds = (LinearLayout) findViewById(R.id.activity_invoice_details_cvRefunds);
        tvAddDiscount = (TextView) findViewById(R.id.activity_invoice_details_tvAddDiscount);
        nestedScrollView = (NestedScrollView) findViewById(R.id.activity_invoice_details_nestedScrollView);
        tv_promo = (TextView) findViewById(R.id.tv_promo);
        tv_first_time_offer = (TextView) findViewById(R.id.tv_first_time_offer);
        ll_promo = (ViewGroup) findViewById(R.id.ll_promo);
        tv_promo_label = (TextView) findViewById(R.id.tv_promo_label);
        ll_first_offer = (ViewGroup) findViewById(R.id.ll_first_offer);
        tv_first_time_offer_label = (TextView) findViewById(R.id.tv_first_time_offer_label);
        tv_MinPrice = (TextView) findViewById(R.id.tv_MinPrice);
        ll_minPrice = (ViewGroup) findViewById(R.id.ll_minPrice);
        // ll_bok_num is declared further down the class; Java fields can be used in any method
        // regardless of where they are declared.
        ll_bok_num = (ViewGroup) findViewById(R.id.ll_bok_num);
        ll_unApprove_refund = (ViewGroup) findViewById(R.id.ll_unApprove_refund);
        tv_unApprove_refund = (TextView) findViewById(R.id.tv_unApprove_refund);
        tv_edit_address = findViewById(R.id.tv_edit_address);
        pb_take_payment = findViewById(R.id.pb_take_payment);
        pb_email_invoice = findViewById(R.id.pb_email_invoice);
        cv_my_earnings = (ViewGroup) findViewById(R.id.cv_my_earnings);
        pb_payment_terms = findViewById(R.id.pb_payment_terms);
        tv_share_status = findViewById(R.id.tv_share_status);
        tv_share_amount = findViewById(R.id.tv_share_amount);
        tv_breakdown = findViewById(R.id.tv_breakdown);
        tv_payment_terms = findViewById(R.id.tv_payment_terms);
        ll_tax = (ViewGroup) findViewById(R.id.ll_tax);
        ll_chat = findViewById(R.id.ll_chat);
        tv_assign_invoice = (TextView) findViewById(R.id.tv_assign_invoice);
        rl_customer_billing_info = (ViewGroup) findViewById(R.id.rl_customer_billing_info);
        // invoiceID stays 0 when the extra is missing; the screen then continues only if
        // Invoice.getInvoiceByID(0) yields an invoice with a booking.
        try {
            if (getIntent() != null) {
                invoiceID = getIntent().getIntExtra("invoiceID", 0);
                isClicked = getIntent().getBooleanExtra("isClicked", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Each exit below starts the dashboard, finishes and returns before any listener is wired,
        // so no handler ever runs with a null invoice or booking.
        invoice = Invoice.getInvoiceByID(invoiceID);
        if (invoice == null) {
            startActivity(new Intent(this, ContractorDashBoardNew.class));
            finish();
            return;
        } else {
            if (invoice.getBooking() != null) {
                booking = invoice.getBooking();
            }
            if (booking == null) {
                startActivity(new Intent(this, ContractorDashBoardNew.class));
                finish();
                return;
            } else {
                // When the logged-in user may not see billing info, the booking details screen for
                // the same booking replaces this one; with no logged-in user the invoice is shown
                // as normal.
                if (MainApplication.getLoginUser() != null) {
                    if (!MainApplication.getLoginUser().isShow_billing_info_for_fieldworker()) {
                        Intent j = new Intent(MainApplication.sLastActivity, BookingDetailesActivityNew.class);
                        j.putExtra("bookingID", booking.getId());
                        startActivity(j);
                        finish();
                        return;
                    }

                }
            }
        }

        setSupportActionBar(myToolbar);

        Utils.setHardwareAcceleratedON(getWindow());
        // Default colour for a null or unmatched invoice type; the switch overrides it for each of
        // the five listed types.
        color = ContextCompat.getColor(MainApplication.getContext(),
                R.color.colorPrimaryDark);
        try {
            if (invoice.getInvoice_type() != null) {
                switch (invoice.getInvoice_type()) {
                    case open:
                        color = ContextCompat.getColor(MainApplication.getContext(),
                                R.color.invoice_open);
                        break;
                    case closed:
                        color = ContextCompat.getColor(MainApplication.getContext(),
                                R.color.invoice_closed);
                        break;
                    case overdue:
                        color = ContextCompat.getColor(MainApplication.getContext(),
                                R.color.invoice_overdue);
                        break;
                    case draft:
                        color = ContextCompat.getColor(MainApplication.getContext(),
                                R.color.invoice_draft);
                        break;
                    case _void:
                        color = ContextCompat.getColor(MainApplication.getContext(),
                                R.color.invoice_void_invoice);
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // changeStatusBarColor derives the status bar shade from the theme colour;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and the translucent flag cleared for
        // setStatusBarColor to take effect.
        final int statusBarColor = Utils.changeStatusBarColor(color);
        // status bar color change for >= 21 API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }
        // Tints each themed widget with the same colour, so the toolbar, action bar, refresh
        // spinner, add-service link and take-payment button all match the invoice type.
        try {
            mPullRefreshScrollView.setColorSchemeColors(color);
            invoiceActivityActionbar.setBackgroundColor(color);
            myToolbar.setBackgroundColor(color);
            add_service.setTextColor(color);
            Utils.setBackgroundColor(tv_take_payment, color);
            Utils.setBackgroundColor(pb_take_payment, color);
            Utils.changeStatusBarColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Registered on a shared singleton, so the address editor can push the saved booking back
        // here; refreshBookingAddress then redraws only the name and address block.
        EditBookingCallBack.getInstance().setEditBookingListener(new EditBookingCallBack.EditAddressCallBack() {
            @Override
            public void onSuccessEditAddress(Booking b) {
                refreshBookingAddress(b);
            }
        });

        // Opens the invoice discussion with type "invoice" and this invoice's id; offline it only
        // shows the no-connection message.
        ll_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    Intent i = new Intent(MainApplication.sLastActivity, DiscussionBookingActivity.class);
                    i.putExtra("type", "invoice");
                    i.putExtra("type_id", invoiceID);
                    MainApplication.sLastActivity.startActivity(i);
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });

        // The payments card appears only when the invoice has at least one payment; a null or
        // empty list hides it and leaves it without a click handler.
        if (invoice.getPayments() != null) {
            if (invoice.getPayments().size() > 0) {
                cvPayments.setVisibility(View.VISIBLE);
                cvPayments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(InvoicesDetailesActivity.this, AllPaymentsActivity.class);
                        intent.putExtra("invoiceID", invoiceID);
                        startActivity(intent);
                    }
                });
            } else {
                cvPayments.setVisibility(View.GONE);
            }
        } else {
            cvPayments.setVisibility(View.GONE);
        }
        // Same rule for refunds; tapping the card opens RefundActivity with refundType 1 and this
        // invoice's id.
        if (invoice.getRefunds() != null) {
            if (invoice.getRefunds().size() > 0) {
                cvRefunds.setVisibility(View.VISIBLE);
                cvRefunds.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(InvoicesDetailesActivity.this, RefundActivity.class);
                        intent.putExtra("refundType", 1);
                        intent.putExtra("invoiceId", invoice.getId());
                        startActivity(intent);
                    }
                });
            } else {
                cvRefunds.setVisibility(View.GONE);
            }
        } else {
            cvRefunds.setVisibility(View.GONE);
        }

        tvInvoiceNumber.setText(invoice.getInvoice_number());
        if (invoice.getInvoice_type() != null) {
            // The enum name with underscores removed, passed through Utils.capitalizeEachWord; for
            // example _void becomes void before that call. A null type leaves the status label as
            // laid out.
            String txt = invoice.getInvoice_type().name().replace("_", "");
            tvInvoiceStatus.setText(Utils.capitalizeEachWord(txt));
        }

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Replaces the stored last-booking id with this booking's id by clearing the preference
        // first and then writing it.
        SharedPreferenceConstant.clearSPLastBookingDetailsActivityNewBookingID(this);
        SharedPreferenceConstant.setLastBookingDetailsActivityNewBookingID(this, booking.getId());

        // Fills name, address and booking number, and also sets customer_name, which the customer
        // billings menu item sends on.
        setAddress(booking);
        // Tapping the booking number opens the booking details screen on top of this one; unlike
        // the redirect above, this activity is not finished.
        ll_bok_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent j = new Intent(MainApplication.sLastActivity, BookingDetailesActivityNew.class);
                j.putExtra("bookingID", booking.getId());
                startActivity(j);
            }
        });
        // Address editing passes a chain of gates, each failure showing its own message; only when
        // all pass does AddEditBookingAddressActivity open with isJobAddress and isAdd false and
        // position 0, editing the existing non-job address.
        tv_edit_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // First gate: when it fails, the job-request snackbar at the end of this
                    // handler is shown and nothing else happens.
                    boolean canEditBooking = BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(booking.getId());
                    if (canEditBooking) {
                        // Second gate: when it fails, a snackbar offers an Accept action that
                        // accepts the booking's rejected services and then redraws.
                        boolean canEditBookingIfServicesIsAccepted = BookingService.canEditBookingIfServicesIsAccepted(booking.getId());
                        if (canEditBookingIfServicesIsAccepted) {
                            // Third gate: failing editRulesNew asks for edit access through
                            // DialogAccessRequestConfirm when online, and shows an offline message
                            // otherwise.
                            if (Utils.editRulesNew(booking)) {
                                // isAllowServices false shows an edit-denied alert saying the
                                // service is not provided in this city.
                                if (Utils.isAllowServices(booking)) {
                                    // addressRules false leaves the address read-only and explains
                                    // it in a plain one-button alert.
                                    if (Utils.addressRules(booking)) {
                                        try {
                                            Intent bookingAddressActivity = new Intent(InvoicesDetailesActivity.this, AddEditBookingAddressActivity.class);
                                            bookingAddressActivity.putExtra("booking_id", booking.getId());
                                            bookingAddressActivity.putExtra("isJobAddress", false);
                                            bookingAddressActivity.putExtra("isAdd", false);
                                            bookingAddressActivity.putExtra("position", 0);
                                            startActivity(bookingAddressActivity);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(ex);
                                        }
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                                        builder.setMessage(R.string.customer_address_can_not_edited);
                                        builder.setPositiveButton(getString(R.string.ok).toUpperCase(), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }

                                        });
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    }

                                } else {
                                    MsgWrapper.showAlertDialog(getString(R.string.edit_denied),
                                            getString(R.string.you_do_not_provide_this_service_in_this_city), InvoicesDetailesActivity.this);
                                }
                            } else {
                                // Offline an access request cannot be sent, so only a message is
                                // shown.
                                if (MainApplication.isConnected) {
                                    try {
                                        DialogAccessRequestConfirm dialog = new DialogAccessRequestConfirm();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("booking_id", booking.getId());
                                        dialog.setArguments(bundle);
                                        dialog.show(getSupportFragmentManager(), "AccessRequestConfirm");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                } else {
                                    MsgWrapper.MsgInternetIsOfflineRequestAccess();
                                }
                            }
                        } else {

                            try {
                                // Shown for 4000 ms with up to three text lines; the same snackbar
                                // and Accept flow is repeated in the refund and discount handlers.
                                Snackbar snackbar = Snackbar.make(v, MainApplication.sLastActivity.getString(R.string.services_must_be_accepted),
                                        Snackbar.LENGTH_LONG).setDuration(4000);
                                TextView snackTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                snackTextView.setMaxLines(3);
                                snackbar.setAction(R.string.accept, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Works on the booking id; when acceptance succeeds,
                                            // the callback reloads the booking by id on the UI
                                            // thread and redraws only if this activity is still
                                            // current.
                                            AcceptAndRejectHandler acceptAndRejectHandler = new AcceptAndRejectHandler(booking.getId(), MainApplication.sLastActivity);
                                            acceptAndRejectHandler.acceptTheRejectedServices(new OnAcceptServices() {
                                                                                                 @Override
                                                                                                 public void onSuccess() {


                                                                                                     if (MainApplication.sLastActivity != null) {
                                                                                                         MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                                                                             @Override
                                                                                                             public void run() {

                                                                                                                 booking = Booking.getByID(booking.getId());

                                                                                                                 if (MainApplication.sLastActivity instanceof InvoicesDetailesActivity) {

                                                                                                                     ((InvoicesDetailesActivity) MainApplication.sLastActivity).refreshBooking(booking);

                                                                                                                 }

                                                                                                             }
                                                                                                         });
                                                                                                     }


                                                                                                 }
                                                                                             }
                                            );

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }


                                    }
                                });
                                // The action text uses the booking's colour, not the invoice
                                // colour chosen in onCreate.
                                snackbar.setActionTextColor(Utils.getBookingColor(booking));
                                snackbar.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }

                        }
                    } else {
                        MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                    }


                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                }


            }
        });


        // Adding a service checks the first gate and editRulesNew only; acceptance of services is
        // not checked here.
        add_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                boolean canEditBooking = BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(booking.getId());
                if (canEditBooking) {
                    if (Utils.editRulesNew(booking)) {
                        // With no contractor services stored for the user, they are downloaded
                        // first on a background thread, then AddServiceActivity opens from the UI
                        // thread.
                        if (ContractorServices.getContractorServicesCount(MainApplication.getLoginUser()) != 0) {
                            try {
                                Intent intent = new Intent(add_service.getContext(), AddServiceActivity.class);
                                intent.putExtra("bookingId", booking.getId());
                                startActivityForResult(intent, ADD_SERVICE_REQUEST_CODE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        } else {
                            if (MainApplication.isConnected) {
                                MsgWrapper.showRingProgress(pb_add_service, add_service);
                                // The spinner replaces the add-service link while the download
                                // runs and is dismissed before the picker opens.
                                Thread to = new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        HelloActivity.saveContractorServices();
                                        MsgWrapper.dismissRingProgress(pb_add_service, add_service);
                                        if (MainApplication.sLastActivity != null) {


                                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Intent intent = new Intent(add_service.getContext(), AddServiceActivity.class);
                                                        intent.putExtra("bookingId", booking.getId());
                                                        startActivityForResult(intent, ADD_SERVICE_REQUEST_CODE);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                to.start();
                            } else {
                                MsgWrapper.MsgInternetIsOfflineBookingService();
                            }


                        }


                    } else {
                        // Failing editRulesNew here requests access in the same way as the address
                        // editor.
                        if (MainApplication.isConnected) {
                            try {
                                DialogAccessRequestConfirm dialog = new DialogAccessRequestConfirm();
                                Bundle bundle = new Bundle();
                                bundle.putInt("booking_id", booking.getId());
                                dialog.setArguments(bundle);
                                dialog.show(getSupportFragmentManager(), "AccessRequestConfirm");
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        } else {
                            MsgWrapper.MsgInternetIsOfflineRequestAccess();
                        }
                    }
                } else {
                    MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                }

            }
        });
        // Online only; getCustomerContact(false) picks a recipient and then fetches the email
        // draft through getEmailContent.
        tv_email_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    getCustomerContact(false);
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });

        // Shows a spinner in place of the button; checkPayment then asks the server whether
        // payment may be taken and routes to a gateway screen.
        tv_take_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    MsgWrapper.showRingProgress(pb_take_payment, tv_take_payment);
                    checkPayment(booking.getId());
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });
        // A refund needs a connection, the first two edit gates, a paid amount above zero and
        // editRulesNew; when editRulesNew fails, access is requested with the extra is_refund set
        // to 1.
        tv_add_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    boolean canEditBooking = BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(booking.getId());
                    if (canEditBooking) {
                        boolean canEditBookingIfServicesIsAccepted = BookingService.canEditBookingIfServicesIsAccepted(booking.getId());
                        if (canEditBookingIfServicesIsAccepted) {
                            if (booking.getPaid_amount() > 0) {

                                if (Utils.editRulesNew(booking)) {
                                    Intent i = new Intent(MainApplication.sLastActivity, AddRefundActivity.class);
                                    i.putExtra("bookingID", booking.getId());
                                    i.putExtra("invoiceID", booking.getInvoices().getId());
                                    // Request code 22; a RESULT_OK return makes onActivityResult
                                    // show the refund success dialog.
                                    startActivityForResult(i, 22);
                                } else {
                                    if (MainApplication.isConnected) {
                                        try {
                                            DialogAccessRequestConfirm dialog = new DialogAccessRequestConfirm();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("booking_id", booking.getId());
                                            bundle.putInt("is_refund", 1);
                                            dialog.setArguments(bundle);
                                            dialog.show(getSupportFragmentManager(), "AccessRequestConfirm");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    } else {
                                        MsgWrapper.MsgInternetIsOfflineRequestAccess();
                                    }
                                }

                            } else {
                                // With nothing paid there is nothing to refund, so an alert is
                                // shown instead of the refund screen.
                                MsgWrapper.MsgshowErrorDialog(getString(R.string.Alert), getResources().getString(R.string.invoice_have_no_payments));
                            }
                        } else {

                            try {
                                Snackbar snackbar = Snackbar.make(v, MainApplication.sLastActivity.getString(R.string.services_must_be_accepted),
                                        Snackbar.LENGTH_LONG).setDuration(4000);
                                TextView snackTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                snackTextView.setMaxLines(3);
                                snackbar.setAction(R.string.accept, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            AcceptAndRejectHandler acceptAndRejectHandler = new AcceptAndRejectHandler(booking.getId(), MainApplication.sLastActivity);
                                            acceptAndRejectHandler.acceptTheRejectedServices(new OnAcceptServices() {
                                                                                                 @Override
                                                                                                 public void onSuccess() {


                                                                                                     if (MainApplication.sLastActivity != null) {
                                                                                                         MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                                                                             @Override
                                                                                                             public void run() {

                                                                                                                 booking = Booking.getByID(booking.getId());

                                                                                                                 if (MainApplication.sLastActivity instanceof InvoicesDetailesActivity) {

                                                                                                                     ((InvoicesDetailesActivity) MainApplication.sLastActivity).refreshBooking(booking);

                                                                                                                 }

                                                                                                             }
                                                                                                         });
                                                                                                     }


                                                                                                 }
                                                                                             }
                                            );

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }


                                    }
                                });
                                snackbar.setActionTextColor(Utils.getBookingColor(booking));
                                snackbar.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }

                        }
                    } else {
                        MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }


            }
        });
        // The discount flow uses all three edit gates. When the booking awaits an update and has
        // no action dated today, it first forces the status dialog instead of opening the discount
        // editor.
        tvAddDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    boolean canEditBooking = BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(booking.getId());
                    if (canEditBooking) {
                        boolean canEditBookingIfServicesIsAccepted = BookingService.canEditBookingIfServicesIsAccepted(booking.getId());
                        if (canEditBookingIfServicesIsAccepted) {
                            if (Utils.editRulesNew(booking)) {
                                // Same condition onResume uses to open the status dialog
                                // automatically.
                                if (booking.getStatus().equalsIgnoreCase(getString(R.string.booking_stauts_captial_letters_awaiting_update))
                                        && BookingMultipleDays.getTodayDatesWithAction(booking.getId()).isEmpty()) {

                                    MsgWrapper.updateRequiredDialog(new UpdateAction() {
                                        @Override
                                        public void onUpdate(DialogInterface dialog) {
                                            dialog.dismiss();
                                            try {
                                                if (MainApplication.sLastActivity != null) {
                                                    // Opened with false here while onResume passes true;
                                                    // its callbacks do nothing on this screen.
                                                    DialogFragment dialogFragment = ChangeStatusBookingDetailsDialog.getInstance(booking.getId(), false, new GeneralCallback() {
                                                        @Override
                                                        public void onFailed() {

                                                        }

                                                        @Override
                                                        public void onSuccess() {

                                                        }

                                                        @Override
                                                        public void onSuccess(int position) {

                                                        }
                                                    });
                                                    dialogFragment.show(MainApplication.sLastActivity.getSupportFragmentManager(), "ChangeStatusDialog");
                                                }
                                            } catch (Exception ex) {
                                                dialog.dismiss();
                                                ex.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(ex);
                                            }
                                        }
                                    });
                                } else {

                                    if (MainApplication.isConnected) {
                                        try {
                                            // tempTotal holds the total from the last
                                            // servicesPrice call, so the dialog receives the
                                            // figure currently shown as the invoice total.
                                            AddEditBookingDiscountDialog dialog = AddEditBookingDiscountDialog.getInstance(booking, tempTotal);
                                            dialog.show(getSupportFragmentManager(), "discountDialog");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    } else {
                                        MsgWrapper.MsgNoInternetConnection();
                                    }
                                }
                            } else {
                                if (MainApplication.isConnected) {
                                    try {
                                        DialogAccessRequestConfirm dialog = new DialogAccessRequestConfirm();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("booking_id", booking.getId());
                                        dialog.setArguments(bundle);
                                        dialog.show(getSupportFragmentManager(), "AccessRequestConfirm");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                } else {
                                    MsgWrapper.MsgInternetIsOfflineRequestAccess();
                                }
                            }
                        } else {

                            try {
                                Snackbar snackbar = Snackbar.make(v, MainApplication.sLastActivity.getString(R.string.services_must_be_accepted),
                                        Snackbar.LENGTH_LONG).setDuration(4000);
                                TextView snackTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                snackTextView.setMaxLines(3);
                                snackbar.setAction(R.string.accept, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            AcceptAndRejectHandler acceptAndRejectHandler = new AcceptAndRejectHandler(booking.getId(), MainApplication.sLastActivity);
                                            acceptAndRejectHandler.acceptTheRejectedServices(new OnAcceptServices() {
                                                                                                 @Override
                                                                                                 public void onSuccess() {


                                                                                                     if (MainApplication.sLastActivity != null) {
                                                                                                         MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                                                                             @Override
                                                                                                             public void run() {

                                                                                                                 booking = Booking.getByID(booking.getId());

                                                                                                                 if (MainApplication.sLastActivity instanceof InvoicesDetailesActivity) {

                                                                                                                     ((InvoicesDetailesActivity) MainApplication.sLastActivity).refreshBooking(booking);

                                                                                                                 }

                                                                                                             }
                                                                                                         });
                                                                                                     }


                                                                                                 }
                                                                                             }
                                            );

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    }
                                });
                                snackbar.setActionTextColor(Utils.getBookingColor(booking));
                                snackbar.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }

                        }
                    } else {
                        MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                }


            }
        });
        // Needs a connection and the first edit gate; the dialog is prefilled with the current
        // number and answers through returnInvoiceNum.
        tv_change_invoice_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    boolean canEditBooking = BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(booking.getId());
                    if (canEditBooking) {
                        try {
                            EditInvNumDialog dialog = new EditInvNumDialog();
                            Bundle arg = new Bundle();
                            arg.putString("inv_num", invoice.getInvoice_number());
                            dialog.setArguments(arg);
                            dialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "dialog");
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    } else {
                        MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });

        // Services and the worker share are drawn here, while the price rows wait for onResume,
        // which always follows onCreate.
        setServices();
        setContractorShareNew(booking);
        date = new Date().getTime() / 1000;
        // Pull-to-refresh runs a full sync and then replays onResume through updatedData.
        mPullRefreshScrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updatedData();
            }
        });

        // scroll back to the top once the layout is ready
        nestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                nestedScrollView.smoothScrollTo(0, 0);
                nestedScrollView.requestFocus();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_invoice_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            // Opens this customer's invoice list filtered by customer id; with no booking or
            // customer the item is still consumed and nothing opens.
            case R.id.btn_customer_billings:
                if (booking != null) {
                    if (booking.getCustomer() != null) {
                        Intent customerInvoiceIntent = new Intent(this, InvoicesActivity.class);
                        customerInvoiceIntent.putExtra("customer_id", booking.getCustomer().getId());
                        customerInvoiceIntent.putExtra("customer_name", customer_name);
                        customerInvoiceIntent.putExtra("invoiceType", "byCustomerId");
                        startActivity(customerInvoiceIntent);
                    }
                }
                return true;
            // The customer or one of its contacts signs for the booking.
            case R.id.btn_customer_signature:
                getCustomerContact(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called from the share download thread, so the enabled state is applied on the UI thread
     * through sLastActivity.
     */
    private void assignInvoiceButtonState(ArrayList<BookingContractorPayment> bookingContractorPayment) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean action = checkAssignInvoiceButtonState(bookingContractorPayment);
                        if (tv_assign_invoice != null) {
                            tv_assign_invoice.setEnabled(action);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The assign button stays enabled unless some contractor payment is already assigned or paid.
     * Statuses ["pending", "Paid"] give false because the comparison ignores case; a null or empty
     * list gives true, and the loop stops at the first match.
     */
    private boolean checkAssignInvoiceButtonState(ArrayList<BookingContractorPayment> list) {
        if (list == null) {
            return true;
        }
        if (list.isEmpty()) {
            return true;
        } else {
            boolean isEligible = true;
            for (BookingContractorPayment bookingContractorPayment : list) {
                if (bookingContractorPayment.getContractor_invoice_status().equalsIgnoreCase("assigned")
                        || bookingContractorPayment.getContractor_invoice_status().equalsIgnoreCase("paid")) {
                    isEligible = false;
                    break;
                }
            }
            return isEligible;
        }
    }

    /**
     * Shows the worker's share card when the user may see it. Online it downloads the share and
     * payments, replaces the cached payments and sums amount_paid; offline it sums the cached
     * payments. Both paths end in assignInvoiceButtonState and setContractorPayment, and the card
     * is hidden when the user may not see the share.
     */
    private void setContractorShareNew(Booking booking) {
        if (booking != null) {
            if (MainApplication.getLoginUser() != null) {
                if (MainApplication.getLoginUser().isShow_fieldworker_share()) {
                    if (MainApplication.isConnected) {
                        if (InvoicesDetailesActivity.this.booking.isJob_request()) {
                            tv_assign_invoice.setVisibility(View.GONE);
                        } else {
                            tv_assign_invoice.setVisibility(View.VISIBLE);
                        }

                        cv_my_earnings.setVisibility(View.VISIBLE);
                        // Runs the request on a background thread; any exception after a success
                        // response is printed and the share display keeps its previous values.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                BookingContractorPaymentResponse bookingContractorPaymentResponse = RequestWrapper.getBookingContractorPayment(booking.getId());
                                if (bookingContractorPaymentResponse != null) {
                                    if (bookingContractorPaymentResponse.getType() != null) {
                                        switch (bookingContractorPaymentResponse.getType()) {
                                            case success:
                                                try {
                                                    if (bookingContractorPaymentResponse.getContractorShare() != null) {
                                                        // Persists the share, sets it on the in-memory
                                                        // booking that setContractorPayment reads, and
                                                        // stores it for the breakdown screen.
                                                        Booking.updateBookingContractorShare(booking.getId(), bookingContractorPaymentResponse.getContractorShare().getContractor_share());
                                                        InvoicesDetailesActivity.this.booking.setmContractor_share(bookingContractorPaymentResponse.getContractorShare().getContractor_share());
                                                        share_amount = bookingContractorPaymentResponse.getContractorShare().getContractor_share();
                                                        // Deleting first makes the saves below replace the
                                                        // cached payments rather than add to them, so the
                                                        // offline path later sums only the latest set.
                                                        BookingContractorPayment.delete(booking.getId());
                                                        assignInvoiceButtonState(bookingContractorPaymentResponse.getContractorShare().getContractor_payments() == null ? null
                                                                : new ArrayList<BookingContractorPayment>(bookingContractorPaymentResponse.getContractorShare().getContractor_payments()));
                                                        // Float sum of amount_paid over the returned
                                                        // payments; payments of 40.5 and 59.5 give 100.0,
                                                        // and a null or empty list gives 0, reported as not
                                                        // paid.
                                                        float totalPaid = 0;
                                                        if (bookingContractorPaymentResponse.getContractorShare().getContractor_payments() != null) {
                                                            ArrayList<BookingContractorPayment> payments = new ArrayList<>(bookingContractorPaymentResponse.getContractorShare().getContractor_payments());
                                                            if (!payments.isEmpty()) {
                                                                for (BookingContractorPayment bookingContractorPayment : payments) {
                                                                    bookingContractorPayment.setBooking_id(booking.getId());
                                                                    BookingContractorPayment.save(bookingContractorPayment);
                                                                    totalPaid = (float) (totalPaid + bookingContractorPayment.getAmount_paid());
                                                                }

                                                            }
                                                        }
                                                        setContractorPayment(totalPaid);
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        });
                        thread.start();
                    } else {
                        // Offline the cached payments stand in for the server list; with none
                        // cached the list is empty, which enables assign invoice and reports not
                        // paid.
                        double total = 0;
                        List<BookingContractorPayment> bookingContractorPayment = BookingContractorPayment.getBookingContractorPayment(booking.getId());
                        if (bookingContractorPayment == null || bookingContractorPayment.isEmpty()) {
                            bookingContractorPayment = new ArrayList<>();
                        } else {
                            for (BookingContractorPayment contractorPayment : bookingContractorPayment) {
                                total += contractorPayment.getAmount_paid();
                            }
                        }

                        assignInvoiceButtonState(new ArrayList<>(bookingContractorPayment));
                        setContractorPayment(total);
                    }

                    // Listeners are set on every call; each setOnClickListener replaces the
                    // previous one, so repeated onResume calls leave a single handler per view.
                    try {
                        if (tv_breakdown != null) {

                            tv_breakdown.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent breakdownIntent = new Intent(MainApplication.sLastActivity, BreakDownPaymentsActivity.class);
                                    breakdownIntent.putExtra("booking_id", InvoicesDetailesActivity.this.booking.getId());
                                    breakdownIntent.putExtra("share_amount", share_amount);
                                    MainApplication.sLastActivity.startActivity(breakdownIntent);
                                }
                            });
                        }
                        if (tv_payment_terms != null) {
                            tv_payment_terms.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getPaymentTerms();
                                }
                            });
                        }
                        if (tv_assign_invoice != null) {
                            tv_assign_invoice.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (MainApplication.isConnected) {
                                        Intent assignInvoiceIntent = new Intent(MainApplication.sLastActivity, AssignInvoiceActivity.class);
                                        assignInvoiceIntent.putExtra("booking_id", InvoicesDetailesActivity.this.booking.getId());
                                        startActivity(assignInvoiceIntent);
                                    } else {
                                        MsgWrapper.MsgNoInternetConnection();
                                    }

                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                } else {
                    hiddenBookingContractorShare();
                }
            }
        }
    }

    /**
     * Writes the share amount and payment status on the UI thread, and only while this activity is
     * the current one.
     */
    private void setContractorPayment(double total_paid) {
        if (MainApplication.sLastActivity != null) {
            if (MainApplication.sLastActivity instanceof InvoicesDetailesActivity) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (booking != null) {
                                share_amount = booking.getmContractor_share();
                                String contractor_share = Utils.setCurrency() + Utils.precision.format(share_amount);
                                tv_share_amount.setText(contractor_share);
                                // Status from total_paid against the share: 0 gives not paid, 50
                                // of 200 gives partial, 200 or more gives fully paid. A share of 0
                                // with nothing paid still reads not paid because that branch is
                                // tested first; a negative total matches no branch and leaves the
                                // text unchanged.
                                if (total_paid == 0) {
                                    tv_share_status.setText(getString(R.string.not_paid));
                                } else if (total_paid > 0 && total_paid < share_amount) {
                                    tv_share_status.setText(getString(R.string.partial_payment));
                                } else if (total_paid >= share_amount) {
                                    tv_share_status.setText(getString(R.string.fully_paid));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }

    }

    /**
     * Hides the earnings card on the UI thread when the user may not see the worker share.
     */
    private void hiddenBookingContractorShare() {
        if (MainApplication.sLastActivity != null) {
            if (MainApplication.sLastActivity instanceof InvoicesDetailesActivity) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cv_my_earnings.setVisibility(View.GONE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the adapter over a refreshed copy of the booking's services; with a null or empty
     * service list the previous adapter and rows stay as they were.
     */
    private void setServices() {
        if (booking.getBookingService() != null) {
            if (booking.getBookingService().size() > 0) {
                bookingServiceList.clear();
                bookingServiceList.addAll(booking.getBookingService());
                invoiceServicesListAdapter = new BookingDetailsBillingServicesListBaseAdapter(this, getSupportFragmentManager(), bookingServiceList, booking);
                rv_services.setAdapter(invoiceServicesListAdapter);
                rv_services.setExpanded(true);
            }
        }
    }

    /**
     * Builds the address from non-blank parts. When addressRules allows, unit is followed by ", ",
     * street number by a space and street address by " \n"; suburb, postcode and state are always
     * appended, each with a trailing space.
     */
    private void setAddress(Booking booking) {
        StringBuilder location = new StringBuilder();
        String name = "";
        // With no customer the address text is left as it was and the name label is cleared to an
        // empty string.
        if (booking != null && booking.getCustomer() != null) {
            if (Utils.addressRules(booking)) {
                if (booking.getCustomer().getUnit_lot_number() != null &&
                        !booking.getCustomer().getUnit_lot_number().trim().equalsIgnoreCase("")) {
                    location.append(booking.getCustomer().getUnit_lot_number());
                    location.append(", ");
                }

                if (booking.getCustomer().getStreet_number() != null &&
                        !booking.getCustomer().getStreet_number().trim().equalsIgnoreCase("")) {
                    location.append(booking.getCustomer().getStreet_number());
                    location.append(" ");
                }

                if (booking.getCustomer().getStreet_address() != null &&
                        !booking.getCustomer().getStreet_address().trim().equalsIgnoreCase("")) {
                    location.append(booking.getCustomer().getStreet_address());
                    // The line break moves suburb, postcode and state to a second line: parts U,
                    // N, S, B, P, T give "U, N S \nB P T ".
                    location.append(" \n");
                }
                name = booking.getCustomer().getName();

            } else {
                // Without address permission only the first name is shown, and the street parts
                // are skipped.
                name = booking.getCustomer().getFirst_name1();
            }
            if (booking.getCustomer().getSuburb() != null &&
                    !booking.getCustomer().getSuburb().trim().equalsIgnoreCase("")) {
                location.append(booking.getCustomer().getSuburb());
                location.append(" ");
            }
            if (booking.getCustomer().getPostcode() != null &&
                    !booking.getCustomer().getPostcode().trim().equalsIgnoreCase("")) {
                location.append(booking.getCustomer().getPostcode());
                location.append(" ");
            }
            if (booking.getCustomer().getState() != null &&
                    !booking.getCustomer().getState().trim().equalsIgnoreCase("")) {
                location.append(booking.getCustomer().getState());
                location.append(" ");
            }

            tv_booking_address.setText(location.toString());

        }

        // Also cached in customer_name for the customer billings menu item.
        tv_customer_name.setText(name);
        customer_name = name;
        tvBookingNum.setText(booking.getBooking_num());
    }


    /**
     * Reloads from the database on every return to the screen, so changes made by child screens
     * show without extra callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();


        // A missing invoice or booking sends the user to the dashboard and finishes, as in
        // onCreate.
        invoice = Invoice.getInvoiceByID(invoiceID);
        if (invoice != null) {

            booking = invoice.getBooking();
            if (booking == null) {
                startActivity(new Intent(this, ContractorDashBoardNew.class));
                finish();
                return;
            }

            isClicked = false;

            // A booking awaiting update with no action dated today opens
            // ChangeStatusBookingDetailsDialog on every resume; the fragment is kept so request
            // code 368 results reach it.
            if (booking.getStatus().equalsIgnoreCase(getString(R.string.booking_stauts_captial_letters_awaiting_update))
                    && BookingMultipleDays.getTodayDatesWithAction(booking.getId()).isEmpty()) {
                try {
                    if (MainApplication.sLastActivity != null) {
                        changeStatusDialogFragment = ChangeStatusBookingDetailsDialog.getInstance(booking.getId(), true, new GeneralCallback() {
                            @Override
                            public void onFailed() {

                            }

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onSuccess(int position) {

                            }
                        });
                        changeStatusDialogFragment.show(getSupportFragmentManager(), "ChangeStatusDialog");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }

            // Price rows and the worker share are refreshed on every resume, including the one
            // that follows onCreate.
            servicesPrice();
            setContractorShareNew(booking);


        } else {
            startActivity(new Intent(this, ContractorDashBoardNew.class));
            finish();
        }


    }


    /**
     * Keeps the button text white; enabled uses the full theme colour, disabled the same colour
     * with alpha 50 of 255, about 20% opacity.
     */
    private void setColorEnableDisable(boolean isEnable) {
        tv_take_payment.setTextColor(ContextCompat.getColor(MainApplication.sContext, R.color.white));
        if (isEnable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                tv_take_payment.setBackground(Utils.setBackgroundColor(color));
            } else {
                tv_take_payment.setBackgroundDrawable(Utils.setBackgroundColor(color));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                tv_take_payment.setBackground(Utils.setBackgroundColor(ColorUtils.setAlphaComponent(color, 50)));
            } else {
                tv_take_payment.setBackgroundDrawable(Utils.setBackgroundColor(ColorUtils.setAlphaComponent(color, 50)));
            }

        }
    }


    /**
     * Runs a full sync off the UI thread, then replays onResume to reload and redraw from the
     * synced data. A JSON parse error also shows the server-error message, and the refresh spinner
     * is stopped on every path.
     */
    public void updatedData() {
        Thread to = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Utils.getSyncData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (MainApplication.sLastActivity instanceof InvoicesDetailesActivity) {
                                // Only while this activity is current, so a sync that finishes
                                // after the user has moved on does not redraw this screen.
                                onResume();
                            }
                        }
                    });
                } catch (JsonSyntaxException jsonex) {
                    FirebaseCrashlytics.getInstance().recordException(jsonex);
                    jsonex.printStackTrace();
                    dismissPullToRefresh();
                    showMsg();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    dismissPullToRefresh();
                }
                // Reached after the success path and after both catches, so the spinner is always
                // stopped even when a catch already did so.
                dismissPullToRefresh();
            }
        });
        to.start();
    }

    /**
     * Dispatches on the request code: the service screens reload the booking, 368 goes to the
     * status dialog, 11 and 22 show success dialogs, and 127 triggers a full sync. Every branch
     * except 368 requires RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_SERVICE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A returned id of 0 keeps the current booking, which is then redrawn as it is.
                int booking_id = data.getIntExtra("bookingId", 0);
                if (booking_id != 0) {
                    booking = Booking.getByID(booking_id);
                }
                if (booking != null) {
                    refreshBooking(booking);
                }
            }
        } else if (requestCode == EDIT_SERVICE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                int booking_id = data.getIntExtra("bookingId", 0);
                if (booking_id != 0) {
                    booking = Booking.getByID(booking_id);
                }
                if (booking != null) {
                    refreshBooking(booking);
                }
            }
        } else if (requestCode == 368) {
            // Forwarded with the unchanged request and result codes, whatever the result code is.
            if (changeStatusDialogFragment != null) {
                if (changeStatusDialogFragment instanceof ChangeStatusBookingDetailsDialog) {
                    changeStatusDialogFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 11) {
                // The dialog is shown through sLastActivity, which is still the payment screen
                // that just closed, so it is pointed at this activity first (request 22 likewise).
                MainApplication.sLastActivity = this;
                // A missing or non-numeric amount makes parseFloat below throw; the catch records
                // it and no dialog appears, but prices are still redrawn after it.
                final String amount = data.getStringExtra("amount");
                final String paymentType = data.getStringExtra("paymentType");
                if (MainApplication.sLastActivity != null) {
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isSuccess", true);
                                bundle.putBoolean("isMsgWrapper", true);
                                bundle.putString("type", "Done");
                                // With paymentType "Cash" and amount "25" the message is "Cash",
                                // the payment_of_ text, the currency and 25 formatted by
                                // Utils.precision, then the success text.
                                String msg = paymentType + " " + getString(R.string.payment_of_) + " "
                                        + Utils.setCurrency() + Utils.precision.format(Float.parseFloat(amount)) + "  "
                                        + getString(R.string.was_successfully) + " ";
                                bundle.putString("message", msg);
                                General_dialog editNameDialog = new General_dialog();
                                editNameDialog.setArguments(bundle);
                                editNameDialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "checkout");
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    });
                }
                // Redraws the price rows and the take-payment state right away, without waiting
                // for the dialog.
                servicesPrice();
            } else if (requestCode == 22) {
                MainApplication.sLastActivity = this;
                final String amount = data.getStringExtra("amount");
                final String paymentType = data.getStringExtra("paymentType");
                if (MainApplication.sLastActivity != null) {
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isSuccess", true);
                                bundle.putBoolean("isMsgWrapper", true);
                                bundle.putString("type", "Done");
                                String msg = paymentType + " " + getString(R.string.payment_of_) + " "
                                        + Utils.setCurrency() + Utils.precision.format(Float.parseFloat(amount)) + "  "
                                        + getString(R.string.was_successfully_refunded);
                                bundle.putString("message", msg);
                                General_dialog editNameDialog = new General_dialog();
                                editNameDialog.setArguments(bundle);
                                editNameDialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "checkout");
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    });
                }
            }
        }
        // Checked apart from the chain above, so 127 is handled even though it also passes through
        // the RESULT_OK branch.
        if (requestCode == 127 && resultCode == RESULT_OK) {
            updatedData();
        }
    }

    /**
     * Forwards the dialog so sendInvoiceNum can drive its spinner, its error text and its
     * dismissal.
     */
    @Override
    public void returnInvoiceNum(String num, EditInvNumDialog dialog) {
        sendInvoiceNum(num, invoiceID, dialog);
    }

    /**
     * Callable from background threads because it posts the generic server error message through
     * runOnUiThread.
     */
    public void showMsg() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MsgWrapper.MsgWrongFromServer();
            }
        });
    }

    /**
     * Sends the new number off the UI thread. Success with returned bookings saves them, shows the
     * number and closes the dialog; an error type keeps the dialog open with the server message;
     * any other type or an exception closes it.
     */
    public void sendInvoiceNum(final String myString, final int invoiceID
            , final EditInvNumDialog dialog) {
        Thread to = new Thread(new Runnable() {
            @Override
            public void run() {
                MsgWrapper.showRingProgress(dialog.progressBar3, dialog.tv_save);
                try {
                    EditInvoiceNumResposne response1 = RequestWrapper.getEditInvoiceNum(myString, invoiceID);
                    if (response1 != null) {
                        // A null type makes the switch throw a NullPointerException, which lands
                        // in the catch below.
                        switch (response1.getType()) {
                            case success:
                                ArrayList<Booking> bookings = response1.getResultAllBookingObject().getBookings();
                                // A success without bookings skips the label update and only
                                // closes the dialog at the end.
                                if (bookings != null) {
                                    if (bookings.size() > 0) {
                                        Booking.saveBookings(bookings);
                                        if (MainApplication.sLastActivity != null) {
                                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Updates the in-memory invoice and the label on the
                                                    // UI thread after the bookings are saved.
                                                    invoice.setInvoice_number(myString);
                                                    tvInvoiceNumber.setText(invoice.getInvoice_number());
                                                    Snackbar.make(tvBack, response1.getMessage(), Snackbar.LENGTH_SHORT).show();
                                                    dialog.dismiss();

                                                }
                                            });
                                        }
                                    }
                                }
                                break;
                            case error:
                                MsgWrapper.dismissRingProgress(dialog.progressBar3, dialog.tv_save);
                                showMessage(response1.getMessage(), dialog);
                                // Returning skips the final dismiss, so the dialog stays open with
                                // the error and the user can try another number.
                                return;
                            default:
                                if (MainApplication.sLastActivity != null) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception closes the dialog and shows the generic server error.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    if (MainApplication.sLastActivity != null) {
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                    showMsg();
                }
                // Every path except error ends here, so the dialog closes even when a branch above
                // has already dismissed it.
                if (MainApplication.sLastActivity != null) {
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        to.start();
    }


    /**
     * Callable from any thread; the refresh spinner is stopped on the UI thread.
     */
    public void dismissPullToRefresh() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPullRefreshScrollView.setRefreshing(false);
            }
        });


    }

    /**
     * Request code 4: a grant needs no action; a denial or a cancelled request shows an alert
     * asking the user to grant the permission in the app's settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 4: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {
                    try {
                        // Uses the framework AlertDialog rather than the AppCompat one imported
                        // above, built on sLastActivity.
                        new android.app.AlertDialog.Builder(MainApplication.sLastActivity)
                                .setTitle(getString(R.string.permission_is_denied))
                                .setMessage(getString(R.string.msgWrapper_grant_call_access_goto) + getString(R.string.app_name) + getString(R.string.permissions))
                                .setCancelable(true)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(R.drawable.ic_notification).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }

                return;
            }

        }
    }

    /**
     * Booking-number row; its click handler from onCreate opens the booking details screen.
     */
    ViewGroup ll_bok_num;

    /**
     * Shows a server error inside the invoice number dialog and makes its error text visible
     * instead of closing it.
     */
    public void showMessage(final String msg, final EditInvNumDialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.tv_error.setText(msg);
                    dialog.tv_error.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }


    /**
     * Opens the signature screen for the chosen signer; a contact id of -1 stands for the customer
     * itself, as built in getCustomerContact.
     */
    @Override
    public void customerContactId(int id, String name) {
        Intent intent = new Intent(this, CustomersSignature.class);
        intent.putExtra("customerName", name);
        intent.putExtra("customerContactId", id);
        intent.putExtra("bookingId", booking.getId());
        intent.putExtra("customerId", booking.getCustomer().getId());
        startActivity(intent);
    }

    /**
     * Builds the list of possible email recipients (or signers, with signature true): the
     * booking's customer first, then its stored contacts. It then emails directly or asks which
     * recipient to use; a signer picked opens the signature through customerContactId.
     */
    private void getCustomerContact(final boolean signature) {


        try {
            // customerContacts and list stay index-aligned: row n of the picker maps to contact n,
            // which the picker's click handler relies on.
            ArrayList<CustomerContact> customerContacts = null;
            ArrayList<String> list = new ArrayList<>();
            if (booking.getCustomer() != null) {
                if (booking.getCustomer().getCustomerContacts() != null) {
                    customerContacts = new ArrayList<>(booking.getCustomer().getCustomerContacts());
                    for (CustomerContact contact : customerContacts) {
                        list.add(contact.getFirst_name() + " " + contact.getLast_name());
                    }
                } else {
                    customerContacts = new ArrayList<>();
                }

                // A contact built from the customer's own names, phones and emails, inserted at
                // index 0 with id -1 so getEmailContent can leave out customer_contact_id for it.
                CustomerContact contact = new CustomerContact();
                contact.setFirst_name(booking.getCustomer().getFirst_name1());
                contact.setLast_name(booking.getCustomer().getLast_name1());
                contact.setPhone1(booking.getCustomer().getPhone1());
                contact.setPhone2(booking.getCustomer().getPhone2());
                contact.setPhone3(booking.getCustomer().getPhone3());
                contact.setMobile1(booking.getCustomer().getMobile1());
                contact.setMobile2(booking.getCustomer().getMobile2());
                contact.setMobile3(booking.getCustomer().getMobile3());
                contact.setEmail1(booking.getCustomer().getEmail1());
                contact.setEmail2(booking.getCustomer().getEmail2());
                contact.setEmail3(booking.getCustomer().getEmail3());
                contact.setId(-1);
                customerContacts.add(0, contact);
                list.add(0, booking.getCustomer().getName());
            }


            // One entry means the customer has no stored contacts, so it acts on the customer
            // directly without a picker. With no customer both lists stay empty and the picker
            // opens with no rows.
            if (list.size() == 1) {
                //no customer contact
                if (customerContacts != null) {
                    if (customerContacts.size() != 0) {
                        if (signature)
                            customerContactId(customerContacts.get(0).getId(), list.get(0));
                        else
                            getEmailContent(customerContacts.get(0));

                    }
                }

            } else {
                //more than one contact
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.select_customer));
                final ArrayList<CustomerContact> finalCustomerContacts = customerContacts;

                // Rows show the customer's display name first, then each contact's first and last
                // name.
                builder.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (finalCustomerContacts != null) {
                            if (signature)
                                customerContactId(finalCustomerContacts.get(which).getId(), list.get(which));
                            else
                                getEmailContent(finalCustomerContacts.get(which));
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Requests the invoice email draft for the chosen contact off the UI thread and, when the
     * server returns one, opens SendEmailActivity filled with it; a server message is shown as an
     * error dialog instead.
     */
    public void getEmailContent(final CustomerContact contact) {

        MsgWrapper.showRingProgress(pb_email_invoice, tv_email_invoice);

        Thread to = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The form names the invoice of this booking and its customer; the contact
                    // field is added below only for stored contacts.
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("type", "invoice");
                    formBuilder.add("id", "" + booking.getInvoices().getId());
                    formBuilder.add("customer_id", "" + booking.getCustomer().getId());

                    // The customer's own entry carries id -1, so the request names a contact only
                    // for a stored contact.
                    if (contact.getId() != -1) {
                        formBuilder.add("customer_contact_id", "" + contact.getId());
                    }
                    EmailResponse email = RequestWrapper.getEmailContent(formBuilder);
                    if (email != null) {
                        // Only an authorised response is acted on; any other response just has its
                        // spinner stopped at the end.
                        if (email.getAuthrezed()) {
                            if (email.getMsg() != null) {
                                MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                                MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), email.getMsg());
                            } else {
                                if (email.getResultObject() != null) {
                                    MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                                    EmailResponse.ResultObject res = email.getResultObject();
                                    String to = res.getTo();
                                    String subject = res.getSubject();
                                    String body = res.getBody();
                                    String attachment_full_path = res.getAttachment_full_path();
                                    String attachment = res.getAttachment();
                                    String cc = res.getCc();


                                    // Carries the recipient, cc, subject, body and both attachment
                                    // paths from the server, plus the chosen contact's first and
                                    // last name.
                                    Intent iMyInvoices = new Intent(InvoicesDetailesActivity.this, SendEmailActivity.class);
                                    iMyInvoices.putExtra("invoiceID", booking.getInvoices().getId());
                                    iMyInvoices.putExtra("path", attachment);
                                    iMyInvoices.putExtra("fullPath", attachment_full_path);
                                    iMyInvoices.putExtra("to", to);
                                    iMyInvoices.putExtra("cc", cc);
                                    iMyInvoices.putExtra("body", body);
                                    iMyInvoices.putExtra("subject", subject);
                                    iMyInvoices.putExtra("toName", contact.getFirst_name() + " " + contact.getLast_name());
                                    iMyInvoices.putExtra("type", "invoice");

                                    startActivity(iMyInvoices);

                                }

                            }
                        }
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                    showMsg();
                    ex.printStackTrace();
                }
                // Always reached, so the spinner is stopped on every path, including after the
                // catch.
                MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);

            }
        });
        to.start();

    }

    /**
     * Asks the server whether a payment may be taken, then opens the screen for the user's gateway
     * id with request code 11. The request and routing run on a background thread, and isSaving
     * blocks back navigation until they finish.
     */
    public void checkPayment(final int bookingid) {
        isSaving = true;
        Thread to = new Thread(new Runnable() {
            @Override
            public void run() {
                MsgProfileResponse response = RequestWrapper.getCheckPayment(bookingid);
                try {
                    if (response != null) {
                        switch (response.getType()) {
                            case success:
                                MsgWrapper.dismissRingProgress(pb_take_payment, tv_take_payment);
                                // Routing by gateway id: 0 opens AddPaymentActivity; 3, 5, 6 and 8
                                // open their own screens; 7 opens the chooser in
                                // showMethodWhenOpenSquareWebView. Any other id, or 3, 5, 6, 7 or
                                // 8 without a non-blank public key, falls to showSelectPayMethod.
                                int paymentsGatway = MainApplication.getLoginUser().getGateway_payment_id();
                                // Gateway 0 needs no public key and goes straight to manual
                                // payment entry with the booking and invoice ids.
                                if (paymentsGatway == 0) {
                                    Intent i = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
                                    i.putExtra("bookingID", booking.getId());
                                    i.putExtra("invoiceID", booking.getInvoices().getId());
                                    InvoicesDetailesActivity.this.startActivityForResult(i, 11);
                                } else if (paymentsGatway == 3 && MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase("")) {

                                    Intent i = new Intent(MainApplication.sLastActivity, TakePaymentEWayActivity.class);
                                    i.putExtra("bookingID", booking.getId());
                                    i.putExtra("invoiceID", booking.getInvoices().getId());
                                    InvoicesDetailesActivity.this.startActivityForResult(i, 11);
                                } else if (paymentsGatway == 5 && MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase("")) {

                                    Intent i = new Intent(MainApplication.sLastActivity, TakePaymentStripe.class);
                                    i.putExtra("bookingID", booking.getId());
                                    InvoicesDetailesActivity.this.startActivityForResult(i, 11);
                                } else if (paymentsGatway == 7 && MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase("")) {

                                    // A chooser rather than a screen launch, posted to the UI
                                    // thread through sLastActivity.
                                    showMethodWhenOpenSquareWebView();

                                } else if (paymentsGatway == 6 && MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase("")) {

                                    Intent i = new Intent(MainApplication.sLastActivity, TakePaymentWePayActivity.class);
                                    i.putExtra("bookingID", booking.getId());
                                    InvoicesDetailesActivity.this.startActivityForResult(i, 11);
                                } else if (paymentsGatway == 8 && MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase("")) {

                                    Intent i = new Intent(MainApplication.sLastActivity, TakePaymentAuthorizeNetActivity.class);
                                    i.putExtra("bookingID", booking.getId());
                                    InvoicesDetailesActivity.this.startActivityForResult(i, 11);
                                } else {
                                    showSelectPayMethod(paymentsGatway, MainApplication.getLoginUser().getPayment_gateway());
                                }
                                break;
                            // The server's title and message say why payment cannot be taken now;
                            // the ring progress is stopped first.
                            case error:
                                try {
                                    MsgWrapper.dismissRingProgress(pb_take_payment, tv_take_payment);
                                    MsgWrapper.MsgshowErrorDialog(response.getTitle(), response.getMsg(), getString(R.string.dismiss));
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    isSaving = false;
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_take_payment, tv_take_payment);
                    e.printStackTrace();
                    showMsg();
                    isSaving = false;
                }
                // Cleared once more after the try, so every path, including the catch, lets the
                // back button work again.
                isSaving = false;
                MsgWrapper.dismissRingProgress(pb_take_payment, tv_take_payment);
            }
        });
        to.start();

    }

    /**
     * Lets the user choose card processing or manual payment entry, both returning through request
     * code 11; for card processing, gateway 10 opens TakePaymentPayPalActivity and any other id
     * opens TakePaymentWebViewActivity.
     */
    private void showSelectPayMethod(final int paymentsGatway, final String paymentGateway) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final CharSequence[] items = {getString(R.string.card_processing), getString(R.string.other_payment_methods)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                    builder.setTitle(getString(R.string.select_payment_method));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which means the position of the item selected
                            switch (which) {
                                case 0:
                                    try {
                                        if (paymentsGatway == 10) {
                                            Intent i = new Intent(MainApplication.sLastActivity, TakePaymentPayPalActivity.class);
                                            i.putExtra("bookingID", booking.getId());
                                            InvoicesDetailesActivity.this.startActivityForResult(i, 11);
                                        } else {
                                            Intent i = new Intent(MainApplication.sLastActivity, TakePaymentWebViewActivity.class);
                                            i.putExtra("bookingID", booking.getId());
                                            InvoicesDetailesActivity.this.startActivityForResult(i, 11);
                                        }
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;

                                case 1:

                                    try {
                                        Intent i = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
                                        i.putExtra("bookingID", booking.getId());
                                        i.putExtra("invoiceID", booking.getInvoices().getId());
                                        InvoicesDetailesActivity.this.startActivityForResult(i, 11);
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }


    }

    /**
     * Chooser for gateway 7: TakePaymentSquareWebViewActivity, TakePaymentSquareActivity or manual
     * entry through AddPaymentActivity, each returning through request code 11.
     */
    private void showMethodWhenOpenSquareWebView() {

        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final CharSequence[] items = {getString(R.string.payment_method_square), getString(R.string.point_of_sale), getString(R.string.other_payment_methods)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                    builder.setTitle(getString(R.string.select_payment_method));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which means the position of the item selected
                            switch (which) {
                                case 0:
                                    try {
                                        Intent i = new Intent(MainApplication.sLastActivity, TakePaymentSquareWebViewActivity.class);
                                        i.putExtra("bookingID", booking.getId());
                                        InvoicesDetailesActivity.this.startActivityForResult(i, 11);

                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;
                                case 1:
                                    try {
                                        Intent i = new Intent(MainApplication.sLastActivity, TakePaymentSquareActivity.class);
                                        i.putExtra("bookingID", booking.getId());
                                        InvoicesDetailesActivity.this.startActivityForResult(i, 11);

                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;
                                case 2:
                                    try {
                                        Intent i = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
                                        i.putExtra("bookingID", booking.getId());
                                        i.putExtra("invoiceID", booking.getInvoices().getId());
                                        InvoicesDetailesActivity.this.startActivityForResult(i, 11);
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }

    }

    /**
     * Fills every price row from the booking and from the unapproved payments and refunds stored
     * for it, sets tempTotal, and enables take payment only while paid plus unapproved payments
     * fall short of the total.
     */
    private void servicesPrice() {
        double call_out_fee = 0;
        double cancellation_fee = 0;
        double discount_included = 0;
        double unApprove_paided_amount = 0;
        double unApprove_refound_amount = 0;

        discount_included = booking.getDiscount_included();
        call_out_fee = booking.getCall_out_fee();
        cancellation_fee = booking.getCancellation_fee();

        // Sums refunds still awaiting approval, so refunds of 10 and 5 give 15; the row shows only
        // when the sum is above zero.
        List<Refunds> unApproveRefunds = Refunds.getUnapprovedRefundsByBookingID(booking.getId());
        if (unApproveRefunds != null) {
            if (!unApproveRefunds.isEmpty()) {
                for (Refunds refund : unApproveRefunds) {
                    unApprove_refound_amount += refund.getAmount();
                }
            }
        }


        // Unapproved payments count toward the take-payment check at the end, along with the paid
        // amount.
        List<Payments> unApprovePayments = Payments.getUnapprovedPaymentsByBookingID(booking.getId());
        if (unApprovePayments != null) {
            if (!unApprovePayments.isEmpty()) {
                for (Payments payment : unApprovePayments) {
                    unApprove_paided_amount += payment.getAmount();
                }
            }
        }

        // A null status leaves every price row and the buttons as last drawn.
        if (booking.getStatus() != null) {
            double total;
            double subTotal = 0;
            String sub_total ;
            // Both branches apply the same minimum-price rule and take the total from the quote;
            // the synced branch formats the minimum with CustomerUtils.precision, the other with
            // Utils.precision.
            if (booking.isSyncStatus()) {
                subTotal = (booking.getSub_total());
                // Services of 80 with a minimum of 100 and considerMinPrice true show a subtotal
                // of 100 and the minimum row; services of 120 keep 120 and hide the row.
                if (booking.getSub_total() <= booking.getMinPrice()) {
                    if (booking.getConsiderMinPrice()) {
                        // if the booking min price is more than total of services price
                        // this means that we should consider the min price only
                        subTotal = booking.getMinPrice();
                        String min_price = Utils.setCurrency() + CustomerUtils.precision.format(booking.getMinPrice());
                        tv_MinPrice.setText(min_price);
                        if (booking.getMinPrice() > 0)
                            ll_minPrice.setVisibility(View.VISIBLE);
                        else
                            ll_minPrice.setVisibility(View.GONE);
                    } else {
                        ll_minPrice.setVisibility(View.GONE);
                    }
                } else {
                    ll_minPrice.setVisibility(View.GONE);
                }

                sub_total = Utils.setCurrency() + Utils.precision.format(subTotal);


                // The invoice total is the booking quote, whatever subtotal is shown above.
                total = booking.getQoute();

            } else {
                subTotal = (booking.getSub_total());
                total = booking.getQoute();
                if (booking.getSub_total() <= booking.getMinPrice()) {
                    if (booking.getConsiderMinPrice()) {
                        // if the booking min price is more than total of services price
                        // this means that we should consider the min price only
                        subTotal = booking.getMinPrice();
                        String min_price = Utils.setCurrency() + Utils.precision.format(booking.getMinPrice());
                        tv_MinPrice.setText(min_price);
                        if (booking.getMinPrice() > 0)
                            ll_minPrice.setVisibility(View.VISIBLE);
                        else
                            ll_minPrice.setVisibility(View.GONE);
                    } else {
                        ll_minPrice.setVisibility(View.GONE);
                    }
                } else {
                    ll_minPrice.setVisibility(View.GONE);
                }
                sub_total = Utils.setCurrency() + Utils.precision.format(subTotal);

            }

            // Stored for the discount dialog, which receives it when opened.
            tempTotal = total;

            // With a null or empty rate list the whole tax block is hidden.
            if (booking.getDifferent_tax_rate() != null) {
                ArrayList<BookingDifferentTaxRate> differentTaxRate = new ArrayList<>(booking.getDifferent_tax_rate());
                if (!differentTaxRate.isEmpty()) {
                    ll_tax.setVisibility(View.VISIBLE);
                    StringBuilder sbName = new StringBuilder();
                    StringBuilder sbPrice = new StringBuilder();

                    // The label prefix switches to the include-tax text when the user's prices
                    // include tax.
                    String taxWith = getString(R.string.total_tax_with);
                    if (MainApplication.getLoginUser() != null) {
                        if (MainApplication.getLoginUser().isInclude_tax()) {
                            taxWith = getString(R.string.include_tax);
                        }
                    }


                    // One line per rate in two parallel texts: two rates give
                    // "prefix(r1%)\nprefix(r2%)" and two matching price lines, with rates and
                    // values formatted by Utils.precision and no break after the last line.
                    for (int i = 0; i < differentTaxRate.size(); i++) {
                        sbName.append(taxWith);
                        sbName.append("(");
                        sbName.append(Utils.precision.format(differentTaxRate.get(i).getName()));
                        sbName.append("%)");

                        sbPrice.append(Utils.setCurrency());
                        sbPrice.append(Utils.precision.format(differentTaxRate.get(i).getValue()));
                        if (i < differentTaxRate.size() - 1) {
                            sbName.append("\n");
                            sbPrice.append("\n");
                        }

                    }

                    tv_GST_name.setText(sbName);
                    tv_GST.setText(sbPrice);

                } else {
                    ll_tax.setVisibility(View.GONE);
                }
            } else {
                ll_tax.setVisibility(View.GONE);
            }

            // Paid amount is read from the booking as stored; unapproved payments are summed
            // separately above and shown in their own row.
            double paid_amount = booking.getPaid_amount();
            String strPaidAmount = Utils.setCurrency() + Utils.precision.format(paid_amount);
            String strDiscount = Utils.setCurrency() + Utils.precision.format(discount_included);
            String strInvoiceTotal = Utils.setCurrency() + Utils.precision.format((total));
            // Balance due is total minus the paid amount only: a total of 150 with 100 paid shows
            // 50 due, and overpayment shows a negative balance.
            String strAmountDue = Utils.setCurrency() + Utils.precision.format(total - paid_amount);
            String strCallOutFee = Utils.setCurrency() + Utils.precision.format(call_out_fee);
            String strCancellationlFee = Utils.setCurrency() + Utils.precision.format(cancellation_fee);
            String refundFee = Utils.setCurrency() + Utils.precision.format(booking.getRefund());


            // unApprove reports
            String strUnApprovePaid_amount = Utils.setCurrency() + Utils.precision.format(unApprove_paided_amount);
            String strFirst_time_offer = Utils.setCurrency() + Utils.precision.format(booking.getReferral_code_discount());
            String strUnApprove_refound_amount = Utils.setCurrency() + Utils.precision.format(unApprove_refound_amount);
            tv_promo.setText(strFirst_time_offer);

            tv_call_out_fee.setText(strCallOutFee);
            tv_cancellation_fee.setText(strCancellationlFee);
            tv_sub_total.setText(sub_total);
            tv_paid_amount.setText(strPaidAmount);
            tv_discount.setText(strDiscount);
            tv_total.setText(strInvoiceTotal);
            tv_balance_due.setText(strAmountDue);
            tv_refund.setText(refundFee);
            tv_unApprove.setText(strUnApprovePaid_amount);
            tv_unApprove_refund.setText(strUnApprove_refound_amount);

            // Each optional row is shown only when its amount is above zero, so zero or negative
            // amounts hide it.
            if (unApprove_refound_amount > 0) {
                ll_unApprove_refund.setVisibility(View.VISIBLE);
            } else {
                ll_unApprove_refund.setVisibility(View.GONE);
            }
            if (unApprove_paided_amount > 0) {
                ll_unApprove.setVisibility(View.VISIBLE);
            } else {
                ll_unApprove.setVisibility(View.GONE);
            }
            if (discount_included > 0) {
                ll_discount.setVisibility(View.VISIBLE);
            } else {
                ll_discount.setVisibility(View.GONE);
            }
            if (call_out_fee > 0) {
                ll_call_out_fee.setVisibility(View.VISIBLE);
            } else {
                ll_call_out_fee.setVisibility(View.GONE);
            }

            if (cancellation_fee > 0) {
                ll_cancellation_fee.setVisibility(View.VISIBLE);
            } else {
                ll_cancellation_fee.setVisibility(View.GONE);
            }
            if (booking.getRefund() > 0) {
                ll_refund.setVisibility(View.VISIBLE);
            } else {
                ll_refund.setVisibility(View.GONE);
            }

            // Refund stays disabled until something has been paid, matching the check in its click
            // handler.
            if (booking.getPaid_amount() <= 0) {
                tv_add_refund.setEnabled(false);
            } else {
                tv_add_refund.setEnabled(true);
            }

            if (booking.getReferral_code_discount() > 0) {
                ll_promo.setVisibility(View.VISIBLE);
            } else {
                ll_promo.setVisibility(View.GONE);
            }


            // Both sides pass through Utils.roundTwoDecimals; a total of 110 with 60 paid and 50
            // unapproved disables the button and dims it through setColorEnableDisable.
            if (Utils.roundTwoDecimals(paid_amount + unApprove_paided_amount) >= Utils.roundTwoDecimals(total)) {
                tv_take_payment.setEnabled(false);
                setColorEnableDisable(false);
            } else {
                tv_take_payment.setEnabled(true);
                setColorEnableDisable(true);
            }
        }
    }

    /**
     * Fetches the account's payment terms off the UI thread: type "text" opens PaymentTermsDialog,
     * type "file" opens the returned link with ACTION_VIEW, and any other type only stops the
     * spinner.
     */
    private void getPaymentTerms() {
        Thread to = new Thread(new Runnable() {
            @Override
            public void run() {
                // Connectivity is checked inside the thread; offline it only stops the spinner and
                // shows the no-connection message.
                if (MainApplication.isConnected) {
                    try {
                        MsgWrapper.showRingProgress(pb_payment_terms, tv_payment_terms);
                        PaymentTerms paymentTerms = RequestWrapper.getPaymentTerms(MainApplication.getLoginUser().getAccess_token());
                        if (paymentTerms != null) {
                            MsgWrapper.dismissRingProgress(pb_payment_terms, tv_payment_terms);

                            // The type is compared after trimming, so " text " also matches; the
                            // comparison is case-sensitive.
                            if (paymentTerms.getPaymentTermsType() != null && paymentTerms.getPaymentTermsType().trim().equals("text")) {
                                if (MainApplication.sLastActivity != null) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                PaymentTermsDialog paymentTermsDialog = PaymentTermsDialog.getInstance(paymentTerms);
                                                paymentTermsDialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "PAYMENTTERMS");

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(ex);
                                            }
                                        }
                                    });
                                }
                            } else if (paymentTerms.getPaymentTermsType() != null && paymentTerms.getPaymentTermsType().trim().equals("file")) {

                                // The terms value is parsed as a URI and handed to whatever app
                                // handles ACTION_VIEW for it.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentTerms.getPaymentTerms()));
                                startActivity(intent);
                            }

                        } else {
                            MsgWrapper.dismissRingProgress(pb_payment_terms, tv_payment_terms);
                        }
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        ex.printStackTrace();
                        MsgWrapper.dismissRingProgress(pb_payment_terms, tv_payment_terms);
                        MsgWrapper.MsgServerErrors();
                    }
                } else {
                    MsgWrapper.dismissRingProgress(pb_payment_terms, tv_payment_terms);
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });
        to.start();
    }

    /**
     * Redraws only the name and address block after the address editor saves through the
     * EditBookingCallBack listener.
     */
    public void refreshBookingAddress(Booking b) {
        setAddress(b);
    }

    @Override
    public void refreshBookingContacts(CustomerContact contact) {

    }

    @Override
    public void refreshBookingServices() {

    }

    /**
     * Reloads the invoice and redraws address, services and prices for the given booking; the
     * worker share is left for the next onResume.
     */
    @Override
    public void refreshBooking(Booking b) {
        invoice = Invoice.getInvoiceByID(invoiceID);
        booking = b;
        setAddress(b);
        setServices();
        servicesPrice();
    }

    /**
     * Same redraw as refreshBooking, run after the discount dialog saves.
     */
    @Override
    public void editDiscount(Booking b) {
        invoice = Invoice.getInvoiceByID(invoiceID);
        booking = b;
        setAddress(b);
        setServices();
        servicesPrice();
    }

    /**
     * While checkPayment is running, back shows a please-wait snackbar instead of closing the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (isSaving) {
            Snackbar.make(tvBack, getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

}
