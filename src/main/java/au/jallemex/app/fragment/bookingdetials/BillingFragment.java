/*
 * Shows the billing side of one booking and runs its money actions: customer name and address, the
 * booked services, computed totals, and buttons to edit the address, add a service or discount,
 * email the invoice, take a payment, refund, and change the invoice number. Everything reads and
 * replaces one shared booking field, taken from the host or from the local database by id, and
 * setBookingBillingInfo turns it into amount rows and button states. Server calls run on plain
 * threads and come back through MainApplication.sLastActivity.runOnUiThread. A booking without an
 * invoice first goes through checkCanCreateInvoice, which saves the server's booking and then
 * resumes the requested action.
 */
package au.jallemex.app.fragment.bookingdetials;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.jallemex.app.R;
import au.jallemex.app.Utils.AcceptAndRejectHandler;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.AddPaymentActivity;
import au.jallemex.app.activity.AddRefundActivity;
import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.activity.EditInvNumDialog;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.activity.InvoicesDetailesActivity;
import au.jallemex.app.activity.SendEmailActivity;
import au.jallemex.app.activity.bookingDetails.AddEditBookingAddressActivity;
import au.jallemex.app.activity.bookingDetails.AddServiceActivity;
import au.jallemex.app.activity.bookingDetails.EditServiceActivity;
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
import au.jallemex.app.api.respone.EmailResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingDifferentTaxRate;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.db.table.ContractorServices;
import au.jallemex.app.db.table.CustomerContact;
import au.jallemex.app.db.table.Payments;
import au.jallemex.app.db.table.Refunds;
import au.jallemex.app.dialog.DialogAccessRequestConfirm;
import au.jallemex.app.dialog.bookingdetailsdialogs.AddEditBookingDiscountDialog;
import au.jallemex.app.interfaces.BookingDetailsAddEditActionsCallBack;
import au.jallemex.app.interfaces.OnAcceptServices;
import au.jallemex.app.interfaces.UpdateAction;

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * Fragment that owns every billing view of the booking screen. onCreate casts its host to
 * BookingDetailesActivityNew to borrow the loaded booking, and the host may also implement
 * BookingDetailsAddEditActionsCallBack to receive the booking reloaded by updatedData.
 */
public class BillingFragment extends Fragment {

    /**
     * Request codes for the add-service, edit-service and edit-address screens, matched in
     * onActivityResult. Payment and refund screens instead use the literal codes 11 and 22, which
     * onActivityResult checks separately.
     */
    private static final int ADD_SERVICE_REQUEST_CODE = 1001;
    private static final int EDIT_SERVICE_REQUEST_CODE = 3001;
    private static final int EDIT_ADDRESS_REQUEST_CODE = 1002;
    /**
     * The booking every view and action works on. onActivityResult, refreshBookingServices,
     * refreshBooking, refreshBookingAddress, setBooking, the accept-services callbacks and the
     * server reply in checkCanCreateInvoice all replace it in place. Listeners read the field when
     * clicked, so they see the latest replacement rather than the booking present when they were
     * wired.
     */
    Booking booking;
    View rootView;
    /**
     * Id set through setData by newInstance. onCreate, onCreateView and onResume use it to load
     * the booking from the local database when none is available yet.
     */
    Integer booking_id;
    /**
     * Quote of the last setBookingBillingInfo run, handed to the discount dialog. It stays 0.0
     * until billing has been computed once at the end of onCreateView.
     */
    double tempTotal;
    private TextView tv_refund;
    private TextView tv_call_out_fee;
    private TextView tv_cancellation_fee;
    private TextView tvCustomerName;
    private TextView tvBookingAddress;
    private TextView tv_paid_amount;
    private TextView tv_balance_due;
    private TextView add_service;
    private TextView tv_dd_refund;
    private TextView tv_change_invoice_num;
    private TextView tv_invoice_num;
    private TextView tv_take_payment;
    private TextView tv_email_invoice;
    private TextView tv_GST;
    private TextView tv_GST_name;
    private TextView tv_total;
    private TextView tv_sub_total;
    private TextView tv_discount;
    private TextView tv_MinPrice;
    private TextView tv_first_time_offer;
    private TextView tv_promo;
    private TextView tv_unApprove;
    private TextView tv_unApprove_refund;
    private TextView tv_merged_inv_info;
    private LinearLayout ll_discount;
    private ViewGroup ll_minPrice;
    private LinearLayout ll_cancellation_fee;
    private LinearLayout ll_call_out_fee;
    private LinearLayout ll_promo;
    private LinearLayout ll_first_offer;
    private LinearLayout ll_refund;
    private LinearLayout ll_unApprove;
    private LinearLayout ll_unApprove_refund;
    private LinearLayout ll_tax;
    private RelativeLayout rl_customer_billing_info;
    private RelativeLayout ll_invoice;
    SwipeRefreshLayout srl_billing_fragment;
    NestedScrollView ns_billing;
    ExpandableHeightListView rv_services;
    /**
     * Adapter over bookingServiceList. refreshBookingServices reuses it through
     * notifyDataSetChanged, while onCreateView and refreshBooking build a fresh one.
     */
    BookingDetailsBillingServicesListBaseAdapter bookingDetailsBillingServicesListAdapter;
    ProgressBar pb_take_payment;
    ProgressBar pb_email_invoice;
    ProgressBar pb_add_refund;
    ProgressBar pb_add_service;
    /**
     * Status colour of the booking, parsed from the matching AllowedBookingStatus or falling back
     * to colorPrimary. setBookingColor and setColorEnableDisable paint from it, so it has to be
     * set before either runs.
     */
    int color;
    /**
     * Set in onAttach only when the host implements the interface. While it is null, updatedData
     * still syncs and stops the spinner but hands the reloaded booking to no one.
     */
    private BookingDetailsAddEditActionsCallBack bookingDetailsCallBack;

    /**
     * Host activity cast in onCreate; it is read there only, to borrow the booking the host
     * already loaded.
     */
    BookingDetailesActivityNew bookingDetailesActivityNew;
    /**
     * Backing list shared with the services adapter. It is cleared and refilled rather than
     * replaced, so an adapter already holding it sees the new items after notifyDataSetChanged.
     */
    ArrayList<BookingService> bookingServiceList = new ArrayList<>();

    /**
     * Stores the booking id on the instance; onCreate, onCreateView and onResume fall back to it
     * when no booking object is at hand.
     */
    public void setData(Integer booking_id) {
        this.booking_id = booking_id;
    }

    /**
     * Builds the fragment for one booking id; the booking itself is only resolved later, in
     * onCreate.
     */
    public static BillingFragment newInstance(Integer booking_id) {
        BillingFragment fragment = new BillingFragment();
        fragment.setData(booking_id);
        return fragment;
    }

    /**
     * The host becomes the refresh callback only if it implements
     * BookingDetailsAddEditActionsCallBack; any other host still works but receives no reloaded
     * bookings from updatedData.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BookingDetailsAddEditActionsCallBack) {
            bookingDetailsCallBack = (BookingDetailsAddEditActionsCallBack) context;
        }
    }

    /**
     * Resolves the booking before any view exists. The host's already loaded booking wins, and the
     * local database by booking_id is the fallback when the host is missing or its booking is
     * still null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the billing screen is hosted by BookingDetailesActivityNew; the null
        // check only covers a missing host.
        bookingDetailesActivityNew = (BookingDetailesActivityNew) getActivity();
        if (bookingDetailesActivityNew != null) {
            booking = bookingDetailesActivityNew.booking;
            if (booking == null) {
                booking = Booking.getByID(booking_id);
            }
        } else {
            booking = Booking.getByID(booking_id);
        }
    }

    /**
     * Inflates the layout, binds every view, resolves the booking and its status colour, wires all
     * action listeners, then fills address, services list and amounts in that order.
     * setBookingBillingInfo runs last so tempTotal and the enabled state of the buttons reflect
     * the final booking.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_billing, container, false);

        tvCustomerName = (TextView) rootView.findViewById(R.id.tv_customer_name);
        tvBookingAddress = (TextView) rootView.findViewById(R.id.tv_booking_address);
        rv_services = (ExpandableHeightListView) rootView.findViewById(R.id.rv_services);
        ns_billing = (NestedScrollView) rootView.findViewById(R.id.ns_billing);
        tv_MinPrice = (TextView) rootView.findViewById(R.id.tv_MinPrice);
        ll_minPrice = (ViewGroup) rootView.findViewById(R.id.ll_minPrice);
        tv_sub_total = (TextView) rootView.findViewById(R.id.tv_sub_total);
        tv_discount = (TextView) rootView.findViewById(R.id.tv_discount);
        tv_GST = (TextView) rootView.findViewById(R.id.tv_GST);
        tv_GST_name = (TextView) rootView.findViewById(R.id.tv_GST_name);
        tv_total = (TextView) rootView.findViewById(R.id.tv_total);
        tv_paid_amount = (TextView) rootView.findViewById(R.id.tv_paid_amount);
        tv_balance_due = (TextView) rootView.findViewById(R.id.tv_balance_due);
        add_service = (TextView) rootView.findViewById(R.id.add_service);
        tv_email_invoice = (TextView) rootView.findViewById(R.id.tv_email_invoice);
        tv_take_payment = (TextView) rootView.findViewById(R.id.tv_take_payment);
        TextView tv_add_discount = (TextView) rootView.findViewById(R.id.tv_add_discount);
        tv_dd_refund = (TextView) rootView.findViewById(R.id.tv_dd_refund);
        ll_discount = (LinearLayout) rootView.findViewById(R.id.ll_discount);
        tv_change_invoice_num = (TextView) rootView.findViewById(R.id.tv_change_invoice_num);
        tv_invoice_num = (TextView) rootView.findViewById(R.id.tv_invoice_num);
        srl_billing_fragment = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_billing_fragment);
        tv_cancellation_fee = (TextView) rootView.findViewById(R.id.tv_cancellation_fee);
        tv_call_out_fee = (TextView) rootView.findViewById(R.id.tv_call_out_fee);
        tv_refund = (TextView) rootView.findViewById(R.id.tv_refund);
        tv_unApprove = (TextView) rootView.findViewById(R.id.tv_unApprove);
        ll_cancellation_fee = (LinearLayout) rootView.findViewById(R.id.ll_cancellation_fee);
        ll_call_out_fee = (LinearLayout) rootView.findViewById(R.id.ll_call_out_fee);
        ll_promo = (LinearLayout) rootView.findViewById(R.id.ll_promo);
        ll_first_offer = (LinearLayout) rootView.findViewById(R.id.ll_first_offer);
        ll_refund = (LinearLayout) rootView.findViewById(R.id.ll_refund);
        ll_unApprove = (LinearLayout) rootView.findViewById(R.id.ll_unApprove);
        TextView tv_edit_address = (TextView) rootView.findViewById(R.id.tv_edit_address);
        ll_invoice = (RelativeLayout) rootView.findViewById(R.id.ll_invoice);
        tv_merged_inv_info = (TextView) rootView.findViewById(R.id.tv_merged_inv_info);
        tv_promo = (TextView) rootView.findViewById(R.id.tv_promo);
        TextView tv_promo_label = (TextView) rootView.findViewById(R.id.tv_promo_label);
        tv_first_time_offer = (TextView) rootView.findViewById(R.id.tv_first_time_offer);
        TextView tv_first_time_offer_label = (TextView) rootView.findViewById(R.id.tv_first_time_offer_label);
        tv_unApprove_refund = (TextView) rootView.findViewById(R.id.tv_unApprove_refund);
        ll_unApprove_refund = (LinearLayout) rootView.findViewById(R.id.ll_unApprove_refund);
        pb_take_payment = (ProgressBar) rootView.findViewById(R.id.pb_take_payment);
        pb_email_invoice = (ProgressBar) rootView.findViewById(R.id.pb_email_invoice);
        pb_add_refund = (ProgressBar) rootView.findViewById(R.id.pb_add_refund);
        pb_add_service = (ProgressBar) rootView.findViewById(R.id.pb_add_service);
        ll_tax = (LinearLayout) rootView.findViewById(R.id.ll_tax);
        rl_customer_billing_info = (RelativeLayout) rootView.findViewById(R.id.rl_customer_billing_info);

        // Second chance to load the booking by id. With neither a booking nor an id, the dashboard
        // is started and the host finished.
        if (booking == null && booking_id != null) {
            booking = Booking.getByID(booking_id);
        } else if (booking == null) {
            // When a host exists to finish, the bare inflated view is returned at once, skipping
            // every listener and all data setup below.
            startActivity(new Intent(getContext(), ContractorDashBoardNew.class));
            if (getActivity() != null) {
                getActivity().finish();
                return rootView;
            }
        }

        try {

            if (booking == null) {
                booking = Booking.getByID(booking_id);
            }

            // A booking without a status, or whose status has no AllowedBookingStatus entry, is
            // painted with colorPrimary. A colour string Color.parseColor cannot read throws, is
            // recorded to Crashlytics, and leaves color at its earlier value.
            if (booking.getStatus() != null) {
                AllowedBookingStatus abs = MainApplication.getAllowedBookingStatusByName(booking.getStatus());
                if (abs != null) {
                    color = Color.parseColor(abs.getColor());
                } else {
                    color = ContextCompat.getColor(MainApplication.sContext, R.color.colorPrimary);
                }
            } else {
                color = ContextCompat.getColor(MainApplication.sContext, R.color.colorPrimary);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Posted to the view's queue so the scroll to the top and the focus request run after the
        // current layout pass, once the content has its height.
        ns_billing.post(new Runnable() {
            public void run() {
                ns_billing.smoothScrollTo(0, 0);
                ns_billing.requestFocus();
            }
        });

        // Has to follow the colour lookup above, because it paints the refresh spinner, the links
        // and the take-payment button from color.
        setBookingColor();

        // Pull-to-refresh starts a background sync through refresh and updatedData; the spinner is
        // stopped by onLoadComplete when that finishes.
        srl_billing_fragment.setOnRefreshListener(
                () -> {
                    refresh();
                }
        );

        // Address edit passes checks in a fixed order: a service assigned to the logged user,
        // accepted services, Utils.editRulesNew, and for an awaiting-update booking with nothing
        // returned by getTodayDatesWithAction a forced status change. Only then do
        // Utils.isAllowServices and Utils.addressRules choose between the address screen and a
        // refusal.
        tv_edit_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Failing canEditBookingIfOneServiceAssignedToLoggedUser ends the click with a
                // snackbar; none of the later checks run.
                if (!BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(booking.getId())) {
                    MsgWrapper.showSnackBar(view, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                } else {
                    if (BookingService.canEditBookingIfServicesIsAccepted(booking.getId())) {
                        // When editRulesNew refuses, the else branch further down offers an access
                        // request instead of the edit.
                        if (Utils.editRulesNew(booking)) {
                            // The status is compared case-insensitively with the awaiting-update
                            // string from resources. An empty list from
                            // BookingMultipleDays.getTodayDatesWithAction keeps the
                            // update-required path; any entry for today lets the edit go ahead.
                            if (booking.getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_awaiting_update))
                                    && BookingMultipleDays.getTodayDatesWithAction(booking.getId()).isEmpty()) {
                                // The dialog's update action dismisses it and asks the host, cast
                                // to BookingDetailesActivityNew, to open its change-status dialog;
                                // a failed cast or call is caught and recorded.
                                MsgWrapper.updateRequiredDialog(new UpdateAction() {
                                    @Override
                                    public void onUpdate(DialogInterface view) {
                                        view.dismiss();
                                        try {
                                            if (MainApplication.sLastActivity != null) {
                                                ((BookingDetailesActivityNew) MainApplication.sLastActivity).openChangeStatusBookingDetailsDialog();
                                            }
                                        } catch (Exception e) {
                                            view.dismiss();
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    }
                                });
                            } else {
                                try {
                                    // Utils.isAllowServices refusing leads to the edit_denied
                                    // alert; passing it hands the decision to Utils.addressRules.
                                    if (Utils.isAllowServices(booking)) {
                                        if (Utils.addressRules(booking)) {

                                            try {
                                                // Opens the address editor for this booking with
                                                // isJobAddress and isAdd both false and position 0.
                                                // EDIT_ADDRESS_REQUEST_CODE routes a successful
                                                // result to refreshBookingAddress in
                                                // onActivityResult.
                                                Intent intent = new Intent(MainApplication.sLastActivity, AddEditBookingAddressActivity.class);
                                                intent.putExtra("booking_id", booking.getId());
                                                intent.putExtra("isJobAddress", false);
                                                intent.putExtra("isAdd", false);
                                                intent.putExtra("position", 0);
                                                startActivityForResult(intent, EDIT_ADDRESS_REQUEST_CODE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }

                                        } else {
                                            // addressRules refused: a plain alert with a single
                                            // upper-cased OK button explains that the customer
                                            // address cannot be edited.
                                            AlertDialog.Builder alert = new AlertDialog.Builder(MainApplication.sLastActivity);
                                            alert.setMessage(R.string.customer_address_can_not_edited);
                                            alert.setPositiveButton(getString(R.string.ok).toUpperCase(), new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, final int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            alert.create().show();
                                        }
                                    } else {
                                        // Alert built from the edit_denied title and the matching
                                        // message, shown on the fragment's activity.
                                        MsgWrapper.showAlertDialog(
                                                MainApplication.sLastActivity.getString(R.string.edit_denied),
                                                MainApplication.sLastActivity.getString(R.string.you_do_not_provide_this_service_in_this_city),
                                                getActivity());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        } else {
                            // Without edit rights the user may request access:
                            // DialogAccessRequestConfirm receives the booking id and is shown only
                            // while online, otherwise an offline message appears.
                            if (MainApplication.isConnected) {
                                try {
                                    DialogAccessRequestConfirm dialog = new DialogAccessRequestConfirm();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("booking_id", booking.getId());
                                    dialog.setArguments(bundle);
                                    dialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "AccessRequestConfirm");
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
                            // Services not yet accepted: the snackbar's LENGTH_LONG is overridden
                            // to 4000 ms, and its text view allows three lines so the longer
                            // message is not cut after one.
                            Snackbar snackbar = Snackbar.make(view, MainApplication.sLastActivity.getString(R.string.services_must_be_accepted), Snackbar.LENGTH_LONG).setDuration(4000);
                            TextView mainTextView = (snackbar.getView()).findViewById(R.id.snackbar_text);
                            mainTextView.setMaxLines(3);

                            snackbar.setAction(R.string.accept, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // AcceptAndRejectHandler handles the acceptance for the
                                        // booking id. On success the booking is re-read from the
                                        // database on the UI thread, so the next click runs its
                                        // checks against the accepted state.
                                        new AcceptAndRejectHandler(booking.getId(), MainApplication.sLastActivity).acceptTheRejectedServices(new OnAcceptServices() {
                                            @Override
                                            public void onSuccess() {
                                                if (MainApplication.sLastActivity != null) {
                                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            booking = Booking.getByID(booking.getId());
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            });
                            // The Accept action is tinted with the colour Utils.getBookingColor
                            // gives for this booking.
                            snackbar.setActionTextColor(Utils.getBookingColor(booking));
                            snackbar.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                }

            }
        });

        // Add-service follows the same assigned-service, edit-rules and awaiting-update checks as
        // address editing, without the accepted-services check. The service screen opens once
        // contractor services exist locally, downloading them first if there are none.
        add_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(booking.getId())) {
                    MsgWrapper.showSnackBar(view, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                } else {
                    // editRulesNew refusing leads to the access-request branch at the end of this
                    // listener.
                    if (Utils.editRulesNew(booking)) {
                        if (booking.getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_awaiting_update))
                                && BookingMultipleDays.getTodayDatesWithAction(booking.getId()).isEmpty()) {
                            MsgWrapper.updateRequiredDialog(new UpdateAction() {
                                @Override
                                public void onUpdate(DialogInterface view) {
                                    view.dismiss();
                                    try {
                                        if (MainApplication.sLastActivity != null) {
                                            ((BookingDetailesActivityNew) MainApplication.sLastActivity).openChangeStatusBookingDetailsDialog();
                                        }
                                    } catch (Exception e) {
                                        view.dismiss();
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            });
                        } else {
                            // A non-zero count of stored contractor services for the logged user
                            // opens AddServiceActivity with the booking id at once.
                            // ADD_SERVICE_REQUEST_CODE makes onActivityResult reload the booking
                            // and its services.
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
                                    // The button is swapped for a progress ring while the services
                                    // download; this path only runs online, and offline the user
                                    // gets a message instead.
                                    MsgWrapper.showRingProgress(pb_add_service, add_service);
                                    // Load the contractor services first, then open the add service screen
                                    Thread thread = new Thread(() -> {
                                        // Runs on the worker thread. The ring is dropped as soon
                                        // as saving returns, and the screen then opens on the UI
                                        // thread whatever the download produced, provided a
                                        // current activity exists.
                                        HelloActivity.saveContractorServices();
                                        MsgWrapper.dismissRingProgress(pb_add_service, add_service);
                                        if (MainApplication.sLastActivity != null) {
                                            MainApplication.sLastActivity.runOnUiThread(() -> {
                                                try {
                                                    Intent intent = new Intent(add_service.getContext(), AddServiceActivity.class);
                                                    intent.putExtra("bookingId", booking.getId());
                                                    startActivityForResult(intent, ADD_SERVICE_REQUEST_CODE);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }
                                            });
                                        }
                                    });
                                    thread.start();
                                } else {
                                    MsgWrapper.MsgInternetIsOfflineBookingService();
                                }
                            }
                        }
                    } else {
                        // Without edit rights, the access-request dialog is offered while online,
                        // as for the address.
                        if (MainApplication.isConnected) {
                            try {
                                DialogAccessRequestConfirm dialog = new DialogAccessRequestConfirm();
                                Bundle bundle = new Bundle();
                                bundle.putInt("booking_id", booking.getId());
                                dialog.setArguments(bundle);
                                dialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "AccessRequestConfirm");
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        } else {
                            MsgWrapper.MsgInternetIsOfflineRequestAccess();
                        }
                    }
                }
            }
        });

        // Email needs a connection and an assigned service. A booking already converted to an
        // invoice goes straight to contact selection; otherwise checkCanCreateInvoice with type 0
        // creates the invoice and then resumes with contact selection.
        tv_email_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainApplication.isConnected) {
                    if (!BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(booking.getId())) {
                        MsgWrapper.showSnackBar(view, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                    } else {
                        // An invoice counts as present only when both an invoice object exists and
                        // the convert status equals Booking.ConvertStatus.invoice; either one
                        // alone sends the click to invoice creation.
                        if (booking.getInvoices() != null && booking.getConvert_status() != null && booking.getConvert_status() == Booking.ConvertStatus.invoice) {
                            getCustomerContact(pb_email_invoice, tv_email_invoice);
                        } else {
                            checkCanCreateInvoice(0, pb_email_invoice, tv_email_invoice);
                        }
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });

        // Take payment needs a connection and an assigned service. With an invoice in place the
        // ring is shown before checkPayment runs its request; otherwise checkCanCreateInvoice type
        // 1 creates the invoice first and calls checkPayment afterwards.
        tv_take_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (MainApplication.isConnected) {

                    if (!BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(booking.getId())) {
                        MsgWrapper.showSnackBar(view, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                    } else {
                        if (booking.getInvoices() != null && booking.getConvert_status() != null && booking.getConvert_status() == Booking.ConvertStatus.invoice) {
                            // The ring goes up here, before the worker thread starts, and
                            // checkPayment drops it on each of its outcomes.
                            MsgWrapper.showRingProgress(pb_take_payment, tv_take_payment);
                            checkPayment(booking.getId());
                        } else {
                            checkCanCreateInvoice(1, pb_take_payment, tv_take_payment);
                        }
                    }

                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }

            }
        });

        // Add refund needs a connection, an assigned service and accepted services. With an
        // invoice it also needs a paid amount above zero and edit rights; without one,
        // checkCanCreateInvoice type 3 creates the invoice and repeats the refund checks on the
        // returned booking.
        tv_dd_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (MainApplication.isConnected) {

                    if (!BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(booking.getId())) {

                        MsgWrapper.showSnackBar(view, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                    } else {
                        if (BookingService.canEditBookingIfServicesIsAccepted(booking.getId())) {
                            if (booking.getInvoices() != null && booking.getConvert_status() != null && booking.getConvert_status() == Booking.ConvertStatus.invoice) {
                                // Nothing paid, that is a paid amount of 0 or below, means nothing
                                // to refund, so an alert replaces the refund screen.
                                if (booking.getPaid_amount() > 0) {
                                    if (Utils.editRulesNew(booking)) {
                                        Intent intent = new Intent(MainApplication.sLastActivity, AddRefundActivity.class);
                                        intent.putExtra("bookingID", booking.getId());
                                        intent.putExtra("invoiceID", booking.getInvoices().getId());
                                        // Refund screen opens with booking and invoice ids; its
                                        // result returns under code 22, which onActivityResult
                                        // confirms in a dialog.
                                        startActivityForResult(intent, 22);
                                    } else {
                                        if (MainApplication.isConnected) {
                                            try {
                                                DialogAccessRequestConfirm dialog = new DialogAccessRequestConfirm();
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("booking_id", booking.getId());
                                                // This access request carries is_refund set to 1,
                                                // which the address, service and discount requests
                                                // do not add.
                                                bundle.putInt("is_refund", 1);
                                                dialog.setArguments(bundle);
                                                dialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "AccessRequestConfirm");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        } else {
                                            MsgWrapper.MsgInternetIsOfflineRequestAccess();
                                        }
                                    }
                                } else {
                                    // Alert title and text come from the Alert and
                                    // invoice_have_no_payments resources.
                                    MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getString(R.string.Alert), MainApplication.sLastActivity.getString(R.string.invoice_have_no_payments));
                                }
                            } else {
                                // The refund button's own ring shows progress while the invoice is
                                // created.
                                checkCanCreateInvoice(3, pb_add_refund, tv_dd_refund);
                            }
                        } else {
                            try {
                                Snackbar snackbar = Snackbar.make(view, MainApplication.sLastActivity.getString(R.string.services_must_be_accepted), Snackbar.LENGTH_LONG).setDuration(4000);
                                TextView mainTextView = (snackbar.getView()).findViewById(R.id.snackbar_text);
                                mainTextView.setMaxLines(3);
                                snackbar.setAction(R.string.accept, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            new AcceptAndRejectHandler(booking.getId(), MainApplication.sLastActivity).acceptTheRejectedServices(new OnAcceptServices() {
                                                @Override
                                                public void onSuccess() {
                                                    if (MainApplication.sLastActivity != null) {
                                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                booking = Booking.getByID(booking.getId());
                                                            }
                                                        });
                                                    }
                                                }
                                            });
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
                    }

                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });

        // Renaming needs a connection and an assigned service. EditInvNumDialog is seeded with the
        // current invoice number; a booking without an invoice makes getInvoices() return null,
        // and the resulting exception is caught and recorded.
        tv_change_invoice_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainApplication.isConnected) {
                    if (!BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(booking.getId())) {
                        MsgWrapper.showSnackBar(view, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                    } else {
                        try {
                            EditInvNumDialog myDialogFragment = new EditInvNumDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("inv_num", booking.getInvoices().getInvoice_number());
                            myDialogFragment.setArguments(bundle);
                            myDialogFragment.show(MainApplication.sLastActivity.getSupportFragmentManager(), "dialog");
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });

        // Opens invoice details only for an invoice not merged into another, meaning a merged
        // invoice id of 0; a merged invoice gets a snackbar instead. This listener makes no
        // connection or permission check.
        tv_invoice_num.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (booking.getInvoices().getMerged_invoice_id() == 0) {
                    Intent intent = new Intent(getContext(), InvoicesDetailesActivity.class);
                    intent.putExtra("invoiceID", booking.getInvoices().getId());
                    MainApplication.sLastActivity.startActivity(intent);
                } else {
                    MsgWrapper.showSnackBar(view, MainApplication.sLastActivity.getString(R.string.part_of_merged_invoce));
                }
            }
        });

        // Add-discount uses the same assigned-service, accepted-services, edit-rules and
        // awaiting-update checks as address editing, plus a connection check right before the
        // dialog opens.
        tv_add_discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if (!BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(booking.getId())) {
                        MsgWrapper.showSnackBar(view, getString(R.string.bookings_in_job_requests_can_not_be_edited));

                    } else {
                        if (BookingService.canEditBookingIfServicesIsAccepted(booking.getId())) {
                            if (Utils.editRulesNew(booking)) {
                                if (booking.getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_awaiting_update))
                                        && BookingMultipleDays.getTodayDatesWithAction(booking.getId()).isEmpty()) {
                                    MsgWrapper.updateRequiredDialog(new UpdateAction() {
                                        @Override
                                        public void onUpdate(DialogInterface view) {
                                            view.dismiss();
                                            try {
                                                if (MainApplication.sLastActivity != null) {
                                                    ((BookingDetailesActivityNew) MainApplication.sLastActivity).openChangeStatusBookingDetailsDialog();
                                                }
                                            } catch (Exception e) {
                                                view.dismiss();
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    });
                                } else {
                                    // Offline users get the no-connection message, and the
                                    // discount dialog is not shown.
                                    if (!MainApplication.isConnected) {
                                        MsgWrapper.MsgNoInternetConnection();
                                    } else {
                                        try {

                                            // The discount dialog receives the booking and
                                            // tempTotal, the quote from the latest billing
                                            // computation.
                                            AddEditBookingDiscountDialog.getInstance(booking, tempTotal).show(MainApplication.sLastActivity.getSupportFragmentManager(), "discountDialog");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    }
                                }
                            } else {
                                if (MainApplication.isConnected) {
                                    try {

                                        DialogAccessRequestConfirm dialog = new DialogAccessRequestConfirm();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("booking_id", booking.getId());
                                        dialog.setArguments(bundle);
                                        dialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "AccessRequestConfirm");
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
                                Snackbar snackbar = Snackbar.make(view, MainApplication.sLastActivity.getString(R.string.services_must_be_accepted), Snackbar.LENGTH_LONG).setDuration(4000);
                                TextView mainTextView = (snackbar.getView()).findViewById(R.id.snackbar_text);
                                mainTextView.setMaxLines(3);

                                snackbar.setAction(R.string.accept, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            new AcceptAndRejectHandler(booking.getId(), MainApplication.sLastActivity).acceptTheRejectedServices(new OnAcceptServices() {
                                                @Override
                                                public void onSuccess() {
                                                    if (MainApplication.sLastActivity != null) {
                                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                booking = Booking.getByID(booking.getId());
                                                            }
                                                        });
                                                    }
                                                }
                                            });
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
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

        // With the listeners wired, the views are filled: the address first, then the services
        // list, then the amounts.
        setAddress(booking);
        try {
            // The adapter is only built when the booking has at least one service; otherwise the
            // list has no adapter, which refreshBookingServices allows for by checking it for
            // null.
            if (booking.getBookingService() != null && booking.getBookingService().size() > 0) {
                bookingServiceList.clear();
                bookingServiceList.addAll(booking.getBookingService());
                // The adapter gets the shared bookingServiceList rather than the booking's own
                // collection, so later refills through clear and addAll reach it.
                bookingDetailsBillingServicesListAdapter = new BookingDetailsBillingServicesListBaseAdapter(getActivity(), getChildFragmentManager(), bookingServiceList, booking);
                rv_services.setAdapter(bookingDetailsBillingServicesListAdapter);
                rv_services.setExpanded(true);

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Runs last so tempTotal, the invoice row and the take-payment and refund states match the
        // booking resolved above.
        setBookingBillingInfo();
        return rootView;
    }

    /**
     * Handles results from screens started here and any the host forwards. Service changes reload
     * booking and list, an address edit reloads the address, code 11 confirms a payment and
     * recomputes amounts, and code 22 confirms a refund. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Added or changed services (the host hands on the service list's results) are read back
        // from the database by the booking's id, since those screens have saved them there.
        if ((requestCode == ADD_SERVICE_REQUEST_CODE || requestCode == EDIT_SERVICE_REQUEST_CODE) && resultCode == Activity.RESULT_OK) {
            // The saved booking is read back by id before the refresh, so list and totals show
            // what those screens stored.
            booking = Booking.getByID(booking.getId());
            refreshBookingServices(booking);
        } else if (requestCode == EDIT_ADDRESS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only the name and address are redrawn, though refreshBookingAddress also replaces
            // the booking field with the reloaded one.
            refreshBookingAddress(Booking.getByID(booking.getId()));
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 11) {
                // amount and paymentType come from the payment screen's result. amountDialog
                // parses amount with Float.parseFloat, so a missing or non-numeric value ends in
                // that dialog's catch.
                String amount = data.getStringExtra("amount");
                String paymentType = data.getStringExtra("paymentType");

                amountDialog(amount, paymentType, MainApplication.sLastActivity.getString(R.string.was_added_successfully));

                // Recomputes amounts and the take-payment state from the booking field as it
                // currently stands.
                setBookingBillingInfo();
            } else if (requestCode == 22) {
                String amount = data.getStringExtra("amount");
                String paymentType = data.getStringExtra("paymentType");
                // The refund result is only confirmed in a dialog; the amounts are not recomputed
                // here.
                amountDialog(amount, paymentType, MainApplication.sLastActivity.getString(R.string.was_refunded_successfully));
            }
        }
    }

    /**
     * Builds the name and address. With Utils.addressRules passing, unit, street number and street
     * lead and the full customer name is shown; otherwise only the first name shows and the street
     * parts are left out. Suburb, postcode and state follow in both cases, each followed by a
     * space.
     */
    private void setAddress(Booking booking) {
        try {

            StringBuilder sb = new StringBuilder();
            String CustomerName = "";

            if (booking != null) {
                if (booking.getCustomer() != null) {
                    if (Utils.addressRules(booking)) {

                        // Blank parts add nothing, separator included. With unit U, number N and
                        // street S present, the text opens with "U, N S \n", and a missing unit
                        // just drops "U, ".
                        if (booking.getCustomer().getUnit_lot_number() != null && !booking.getCustomer().getUnit_lot_number().trim().equalsIgnoreCase("")) {
                            sb.append(booking.getCustomer().getUnit_lot_number());
                            sb.append(", ");
                        }
                        if (booking.getCustomer().getStreet_number() != null && !booking.getCustomer().getStreet_number().trim().equalsIgnoreCase("")) {
                            sb.append(booking.getCustomer().getStreet_number());
                            sb.append(" ");

                        }
                        if (booking.getCustomer().getStreet_address() != null && !booking.getCustomer().getStreet_address().trim().equalsIgnoreCase("")) {
                            sb.append(booking.getCustomer().getStreet_address());
                            sb.append(" \n");

                        }
                        // The full name goes with the full address; the first-name-only case is
                        // the branch below.
                        CustomerName = booking.getCustomer().getName();
                    } else {
                        CustomerName = booking.getCustomer().getFirst_name1();
                    }

                    // From here the parts apply whichever branch ran, so a refused address still
                    // shows suburb, postcode and state.
                    if (booking.getCustomer().getSuburb() != null && !booking.getCustomer().getSuburb().trim().equalsIgnoreCase("")) {
                        sb.append(booking.getCustomer().getSuburb());
                        sb.append(" ");

                    }
                    if (booking.getCustomer().getPostcode() != null && !booking.getCustomer().getPostcode().trim().equalsIgnoreCase("")) {
                        sb.append(booking.getCustomer().getPostcode());
                        sb.append(" ");
                    }
                    if (booking.getCustomer().getState() != null && !booking.getCustomer().getState().trim().equalsIgnoreCase("")) {
                        sb.append(booking.getCustomer().getState());
                        sb.append(" ");
                    }

                    // The address view is written only when the booking has a customer; otherwise
                    // it keeps its previous text while the name below is cleared.
                    tvBookingAddress.setText(sb.toString());
                }

            }

            // CustomerName stays empty when there is no booking or no customer.
            tvCustomerName.setText(CustomerName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses the recipient of the invoice email. The customer and its contacts are kept in two
     * parallel lists, records and display names, so a dialog position maps to the matching record.
     * With the customer alone the email content is requested directly; otherwise a chooser is
     * shown.
     */
    private void getCustomerContact(ProgressBar pb_action, TextView tv_action) {
        try {
            List<CustomerContact> customerContactsList = null;
            ArrayList<String> customer_contacts_name_arraylist = new ArrayList<>();
            if (booking.getCustomer() != null) {

                if (booking.getCustomer().getCustomerContacts() != null) {
                    // The contacts are copied into a new list, so putting the customer at index 0
                    // leaves the customer's own collection unchanged.
                    customerContactsList = new ArrayList<>(booking.getCustomer().getCustomerContacts());
                    for (CustomerContact i_cc : customerContactsList) {
                        customer_contacts_name_arraylist.add(i_cc.getFirst_name() + " " + i_cc.getLast_name());
                    }
                } else {
                    customerContactsList = new ArrayList<>();
                }

                // The customer itself is offered first, marked with id -1
                CustomerContact cc = new CustomerContact();
                // The customer is copied into a contact record with its names, three phones, three
                // mobiles and three emails.
                cc.setFirst_name(booking.getCustomer().getFirst_name1());
                cc.setLast_name(booking.getCustomer().getLast_name1());
                cc.setPhone1(booking.getCustomer().getPhone1());
                cc.setPhone2(booking.getCustomer().getPhone2());
                cc.setPhone3(booking.getCustomer().getPhone3());
                cc.setMobile1(booking.getCustomer().getMobile1());
                cc.setMobile2(booking.getCustomer().getMobile2());
                cc.setMobile3(booking.getCustomer().getMobile3());
                cc.setEmail1(booking.getCustomer().getEmail1());
                cc.setEmail2(booking.getCustomer().getEmail2());
                cc.setEmail3(booking.getCustomer().getEmail3());
                // Id -1 marks the record as the customer itself; getEmailContent leaves out
                // customer_contact_id for it.
                cc.setId(-1);

                // Both lists receive their entry at index 0, so record and name stay at matching
                // positions. With two contacts, there are three names and the customer is at
                // position 0.
                customerContactsList.add(0, cc);
                customer_contacts_name_arraylist.add(0, booking.getCustomer().getName());
            }

            // A single name means just the customer, so no chooser is needed and the request goes
            // out for that record.
            if (customer_contacts_name_arraylist.size() == 1) {

                if (customerContactsList != null && customerContactsList.size() != 0) {
                    CustomerContact cc = customerContactsList.get(0);
                    getEmailContent(cc, pb_action, tv_action);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                builder.setTitle(MainApplication.sLastActivity.getString(R.string.select_customer));
                // The final copy lets the click listener reach the records; the chosen position
                // indexes the list the names were built beside.
                final List<CustomerContact> finalCustomerContacts = customerContactsList;
                builder.setAdapter(
                        new ArrayAdapter<>(
                                MainApplication.sLastActivity,
                                R.layout.simple_selectable_list_item,
                                customer_contacts_name_arraylist),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (finalCustomerContacts != null) {
                                    // The chosen record starts the request before the chooser is
                                    // dismissed.
                                    CustomerContact cc = finalCustomerContacts.get(which);
                                    getEmailContent(cc, pb_action, tv_action);
                                }

                                dialog.dismiss();
                            }
                        });
                builder.show();

            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Computes and shows every amount: subtotal, raised to the minimum price when configured, tax
     * lines, paid, discount, promo, fees, refund, unapproved payments and refunds, total and
     * balance due. Zero rows are hidden. It then sets the invoice row and the take-payment and
     * refund states. It stops early with no status, and after the amounts with no convert status.
     */
    private void setBookingBillingInfo() {
        try {
            // Discount, call-out fee and cancellation fee are read once and used for both text and
            // row visibility.
            double discount_tmp = booking.getDiscount_included();
            double call_out_fee_tmp = booking.getCall_out_fee();
            double cancellation_fee_tmp = booking.getCancellation_fee();
            double un_approve_tmp = 0.0;
            double un_approve_tmp_refund = 0.0;
            // Unapproved payments of the booking are summed. Two pending payments of 40 and 60
            // give 100, which is shown in its own row and counted against the quote when deciding
            // whether payment can still be taken.
            List<Payments> paymentsList = Payments.getUnapprovedPaymentsByBookingID(booking.getId());
            if (paymentsList != null && !paymentsList.isEmpty()) {
                for (Payments payment : paymentsList) {
                    double amount = payment.getAmount();
                    un_approve_tmp += amount;
                }
            }

            // Unapproved refunds are summed the same way but only shown, never used in a decision.
            List<Refunds> refundsList = Refunds.getUnapprovedRefundsByBookingID(booking.getId());
            if (refundsList != null && !refundsList.isEmpty()) {
                for (Refunds refunds : refundsList) {
                    double amount = refunds.getAmount();
                    un_approve_tmp_refund += amount;
                }
            }

            String sub_total_with_currency;
            String paid_amount_with_currency;
            String discount_with_currency;
            String promo_with_currency;
            String total_with_currency;
            String balance_due;
            String call_fee_with_currency;
            String cancellation_fee_with_currency;
            String un_approve_with_currency;
            String un_approve_refund_with_currency;
            String refund_with_currency;
            double quotes;

            // Without a status nothing on screen changes and tempTotal keeps its previous value.
            if (booking.getStatus() == null) {
                return;
            } else {
                // Synced bookings keep the stored subtotal unless it is at or below the minimum
                // price and the booking considers the minimum; then the minimum replaces it. A
                // subtotal of 80 with a considered minimum of 100 shows 100 both as subtotal and
                // in the minimum-price row.
                if (booking.isSyncStatus()) {
                    double sub_total;
                    sub_total = booking.getSub_total();
                    quotes = booking.getQoute();
                    // Equality counts: a subtotal exactly equal to the minimum still enters this
                    // branch.
                    if (booking.getSub_total() <= booking.getMinPrice()) {
                        if (booking.getConsiderMinPrice()) {
                            sub_total = booking.getMinPrice();
                            sub_total_with_currency = Utils.setCurrency() + Utils.precision.format(booking.getMinPrice());
                            tv_MinPrice.setText(sub_total_with_currency);
                            // A minimum of 0 hides its row, so a subtotal of 0 against a minimum
                            // of 0 shows only the 0 subtotal.
                            if (booking.getMinPrice() > 0) {
                                ll_minPrice.setVisibility(View.VISIBLE);
                            } else {
                                ll_minPrice.setVisibility(View.GONE);
                            }
                        } else {
                            ll_minPrice.setVisibility(View.GONE);
                        }
                    } else {
                        ll_minPrice.setVisibility(View.GONE);
                    }

                    sub_total_with_currency = Utils.setCurrency() + Utils.precision.format(sub_total);
                } else {
                    // Unsynced bookings go through the same subtotal and minimum-price rules.
                    double sub_total;
                    sub_total = booking.getSub_total();
                    quotes = booking.getQoute();

                    if (booking.getSub_total() <= booking.getMinPrice()) {
                        if (booking.getConsiderMinPrice()) {
                            sub_total = booking.getMinPrice();
                            sub_total_with_currency = Utils.setCurrency() + Utils.precision.format(booking.getMinPrice());
                            tv_MinPrice.setText(sub_total_with_currency);
                            if (booking.getMinPrice() > 0) {
                                ll_minPrice.setVisibility(View.VISIBLE);
                            } else {
                                ll_minPrice.setVisibility(View.GONE);
                            }
                        } else {
                            ll_minPrice.setVisibility(View.GONE);
                        }
                    } else {
                        ll_minPrice.setVisibility(View.GONE);
                    }
                    sub_total_with_currency = Utils.setCurrency() + Utils.precision.format(sub_total);
                }

                // tempTotal takes the stored quote, not the adjusted subtotal; the quote also
                // drives the total, the balance and the take-payment check below.
                tempTotal = quotes;

                // Different tax rates
                if (booking.getDifferent_tax_rate() != null) {
                    // Builds one line per tax rate in two parallel texts, names and amounts. Two
                    // rates give "prefix(r1%)\nprefix(r2%)" beside two currency amounts on
                    // matching lines, and an empty list hides the tax row.
                    List<BookingDifferentTaxRate> different_tax_rate_list = new ArrayList<>(booking.getDifferent_tax_rate());
                    if (!different_tax_rate_list.isEmpty()) {
                        ll_tax.setVisibility(View.VISIBLE);

                        StringBuilder tax_name = new StringBuilder();
                        StringBuilder tax_value = new StringBuilder();

                        String include_tax;
                        // Uses the include_tax prefix when the logged user's isInclude_tax is
                        // true; otherwise, including when no user is logged in, it uses
                        // total_tax_with.
                        if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isInclude_tax()) {
                            include_tax = getString(R.string.include_tax);
                        } else {
                            include_tax = getString(R.string.total_tax_with);
                        }
                        for (int z = 0; z < different_tax_rate_list.size(); z++) {
                            tax_name
                                    .append(include_tax).append("(")
                                    .append(Utils.precision.format(different_tax_rate_list.get(z).getName()))
                                    .append("%)");

                            tax_value
                                    .append(Utils.setCurrency())
                                    .append(Utils.precision.format(different_tax_rate_list.get(z).getValue()));

                            // The newline goes only between entries, so the last line has no
                            // trailing break and the two texts stay aligned line by line.
                            if (z < different_tax_rate_list.size() - 1) {
                                tax_name.append("\n");
                                tax_value.append("\n");
                            }
                        }

                        tv_GST_name.setText(tax_name);
                        tv_GST.setText(tax_value);
                    } else {
                        ll_tax.setVisibility(View.GONE);
                    }
                } else {
                    ll_tax.setVisibility(View.GONE);

                }

                // Every amount is the currency from Utils.setCurrency followed by the value
                // formatted by Utils.precision.
                paid_amount_with_currency = Utils.setCurrency() + Utils.precision.format(booking.getPaid_amount());
                discount_with_currency = Utils.setCurrency() + Utils.precision.format(discount_tmp);
                promo_with_currency = Utils.setCurrency() + Utils.precision.format(booking.getReferral_code_discount());
                total_with_currency = Utils.setCurrency() + Utils.precision.format(quotes);
                // Balance due is quote minus paid, with unapproved payments left out; a quote of
                // 250 and 100 paid give 150.
                balance_due = Utils.setCurrency() + Utils.precision.format(quotes - booking.getPaid_amount());
                call_fee_with_currency = Utils.setCurrency() + Utils.precision.format(call_out_fee_tmp);
                cancellation_fee_with_currency = Utils.setCurrency() + Utils.precision.format(cancellation_fee_tmp);
                refund_with_currency = Utils.setCurrency() + Utils.precision.format(booking.getRefund());
                un_approve_with_currency = Utils.setCurrency() + Utils.precision.format(un_approve_tmp);
                un_approve_refund_with_currency = Utils.setCurrency() + Utils.precision.format(un_approve_tmp_refund);

                tv_call_out_fee.setText(call_fee_with_currency);
                tv_cancellation_fee.setText(cancellation_fee_with_currency);
                tv_sub_total.setText(sub_total_with_currency);
                tv_paid_amount.setText(paid_amount_with_currency);
                tv_discount.setText(discount_with_currency);
                tv_unApprove.setText(un_approve_with_currency);
                tv_unApprove_refund.setText(un_approve_refund_with_currency);
                tv_promo.setText(promo_with_currency);
                tv_total.setText(total_with_currency);
                tv_balance_due.setText(balance_due);
                tv_refund.setText(refund_with_currency);
                // check if must show layouts

                if (discount_tmp > 0) {
                    ll_discount.setVisibility(View.VISIBLE);
                } else {
                    ll_discount.setVisibility(View.GONE);
                }

                // This and the following rows show only for positive amounts; zero or negative
                // values hide them.
                if (call_out_fee_tmp > 0) {
                    ll_call_out_fee.setVisibility(View.VISIBLE);
                } else {
                    ll_call_out_fee.setVisibility(View.GONE);
                }

                if (cancellation_fee_tmp > 0) {
                    ll_cancellation_fee.setVisibility(View.VISIBLE);
                } else {
                    ll_cancellation_fee.setVisibility(View.GONE);
                }

                if (booking.getRefund() > 0) {
                    ll_refund.setVisibility(View.VISIBLE);
                } else {
                    ll_refund.setVisibility(View.GONE);
                }

                if (un_approve_tmp > 0) {
                    ll_unApprove.setVisibility(View.VISIBLE);
                } else {
                    ll_unApprove.setVisibility(View.GONE);
                }

                if (un_approve_tmp_refund > 0) {
                    ll_unApprove_refund.setVisibility(View.VISIBLE);
                } else {
                    ll_unApprove_refund.setVisibility(View.GONE);
                }

                if (booking.getReferral_code_discount() > 0) {
                    ll_promo.setVisibility(View.VISIBLE);
                } else {
                    ll_promo.setVisibility(View.GONE);
                }

                // The first-time-offer row follows the booking's offer amount in the same way.
                if (booking.getFirst_time_offer() > 0) {
                    ll_first_offer.setVisibility(View.VISIBLE);
                } else {
                    ll_first_offer.setVisibility(View.GONE);
                }

                // Without a convert status the invoice row and the button states are left as they
                // were.
                if (booking.getConvert_status() == null) {
                    return;
                }
                // The invoice row shows only when an invoice exists and the convert status is
                // invoice; otherwise it is hidden and the buttons keep their previous state.
                if (booking.getInvoices() != null && booking.getConvert_status() == Booking.ConvertStatus.invoice) {
                    ll_invoice.setVisibility(View.VISIBLE);
                    // Part of a merged invoice: take payment, refund and email are disabled, the
                    // merged number is shown with the merged label, and the change-number link is
                    // hidden.
                    if (booking.getInvoices().getMerged_invoice_id() != 0) {
                        tv_take_payment.setEnabled(false);
                        setColorEnableDisable(false);
                        tv_dd_refund.setEnabled(false);
                        tv_email_invoice.setEnabled(false);
                        tv_merged_inv_info.setText(getString(R.string.part_of_merged_invoce));
                        String inv_num = booking.getInvoices().getMerged_invoice_num() + " " + "(" + getString(R.string.merged) + ")";
                        tv_invoice_num.setText(inv_num);
                        tv_change_invoice_num.setVisibility(View.GONE);
                    } else {

                        // An invoice of its own shows its number followed by the type name in
                        // parentheses, set only when the type is known.
                        if (booking.getInvoices().getInvoice_type() != null) {
                            String inv_num = booking.getInvoices().getInvoice_number() + " (" + booking.getInvoices().getInvoice_type().name() + ")";
                            tv_invoice_num.setText(inv_num);
                        }
                        // Take payment turns off once paid plus unapproved, both rounded to two
                        // decimals, reach the quote. With a quote of 250, 100 paid and 150
                        // unapproved, 250 >= 250 disables it; with 100 unapproved it stays
                        // enabled.
                        if (Utils.roundTwoDecimals(booking.getPaid_amount() + un_approve_tmp) >= Utils.roundTwoDecimals(quotes)) {
                            tv_take_payment.setEnabled(false);
                            setColorEnableDisable(false);
                        } else {
                            tv_take_payment.setEnabled(true);
                            setColorEnableDisable(true);
                        }


                        // Refund is enabled only when something has been paid.
                        if (booking.getPaid_amount() <= 0) {
                            tv_dd_refund.setEnabled(false);
                        } else {
                            tv_dd_refund.setEnabled(true);
                        }


                    }

                } else {
                    // Hiding the row leaves the take-payment and refund states as earlier runs set
                    // them.
                    ll_invoice.setVisibility(View.GONE);

                }
            }
        } catch (Exception e) {
            // Errors here are printed but not recorded to Crashlytics.
            e.printStackTrace();
        }
    }

    /**
     * Requests the invoice email draft for the chosen record on a worker thread and, on a usable
     * reply, opens SendEmailActivity filled with it. The pressed button's progress ring goes up
     * first and is dropped on every outcome, including failures.
     */
    public void getEmailContent(CustomerContact customerContact, ProgressBar pb_action, TextView tv_action) {
        MsgWrapper.showRingProgress(pb_action, tv_action);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("type", "invoice");
                    // Invoice and customer ids are sent as text; a booking without an invoice or
                    // customer throws here and lands in the catch below.
                    formBuilder.add("id", booking.getInvoices().getId() + "");
                    formBuilder.add("customer_id", booking.getCustomer().getId() + "");
                    // The -1 record stands for the customer itself, so no contact id is sent for
                    // it.
                    if (customerContact.getId() != -1) {
                        formBuilder.add("customer_contact_id", customerContact.getId() + "");
                    }
                    EmailResponse edit_response = RequestWrapper.getEmailContent(formBuilder);
                    if (edit_response != null) {
                        // An unauthorised reply only drops the ring, with no message.
                        if (edit_response.getAuthrezed()) {
                            // A server message takes precedence over any result and is shown as an
                            // error dialog.
                            if (edit_response.getMsg() != null) {
                                MsgWrapper.dismissRingProgress(pb_action, tv_action);
                                MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getString(R.string.Error), edit_response.getMsg());
                            } else {
                                // A reply without message or result counts as a server error.
                                if (edit_response.getResultObject() != null) {
                                    MsgWrapper.dismissRingProgress(pb_action, tv_action);
                                    EmailResponse.ResultObject result = edit_response.getResultObject();
                                    String to_email = result.getTo();
                                    String subject = result.getSubject();
                                    String body = result.getBody();
                                    String full_path = result.getAttachment_full_path();
                                    String attachment = result.getAttachment();
                                    String cc = result.getCc();
                                    // The draft's recipients, subject, body and attachment go into
                                    // the intent under fixed keys for SendEmailActivity.
                                    Intent intent = new Intent(MainApplication.sLastActivity, SendEmailActivity.class);
                                    intent.putExtra("invoiceID", booking.getInvoices().getId());
                                    intent.putExtra("path", attachment);
                                    intent.putExtra("fullPath", full_path);
                                    intent.putExtra("to", to_email);
                                    intent.putExtra("cc", cc);
                                    intent.putExtra("body", body);
                                    intent.putExtra("subject", subject);
                                    // toName is the selected record's first and last name joined
                                    // by a space, which for the customer record means its first
                                    // and last names.
                                    intent.putExtra("toName", customerContact.getFirst_name() + " " + customerContact.getLast_name());
                                    intent.putExtra("type", "invoice");
                                    startActivity(intent);
                                } else {
                                    MsgWrapper.dismissRingProgress(pb_action, tv_action);
                                    MsgWrapper.MsgWrongFromServer();
                                }
                            }
                        } else {
                            MsgWrapper.dismissRingProgress(pb_action, tv_action);
                        }
                    } else {
                        MsgWrapper.dismissRingProgress(pb_action, tv_action);
                    }
                } catch (Exception e) {
                    // Any failure, such as a missing invoice or customer, is recorded and reported
                    // as a server error.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_action, tv_action);
                    MsgWrapper.MsgWrongFromServer();
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }

    /**
     * Calls RequestWrapper.getCheckPayment for the booking on a worker thread. On success it
     * routes by the logged user's gateway id: 0 opens AddPaymentActivity, 3, 5, 6 and 8 with a
     * non-empty public API key open their screens, 7 with a key opens
     * showMethodWhenOpenSquareWebView, and anything else shows showSelectPayMethod. Each screen
     * reports back under code 11.
     */
    public void checkPayment(int booking_id) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // The reply's type decides: error shows the server's dialog, success opens a
                // payment screen, and any other type only drops the ring at the end.
                MsgProfileResponse takePayPalObj = RequestWrapper.getCheckPayment(booking_id);
                try {
                    if (takePayPalObj != null) {
                        switch (takePayPalObj.getType()) {
                            case error:
                                try {
                                    MsgWrapper.dismissRingProgress(pb_take_payment, tv_take_payment);
                                    // The error dialog uses the server's own title and message
                                    // with a dismiss button.
                                    MsgWrapper.MsgshowErrorDialog(takePayPalObj.getTitle(), takePayPalObj.getMsg(), MainApplication.sLastActivity.getString(R.string.dismiss));
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }
                                break;
                            case success:
                                MsgWrapper.dismissRingProgress(pb_take_payment, tv_take_payment);
                                // Open the screen of the payment gateway configured for the logged user
                                int payment_gateway_id = MainApplication.getLoginUser().getGateway_payment_id();
                                // Gateway 0 goes to AddPaymentActivity with booking and invoice
                                // ids, regardless of any key.
                                if (payment_gateway_id == 0) {

                                    Intent intent = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
                                    intent.putExtra("bookingID", booking.getId());
                                    intent.putExtra("invoiceID", booking.getInvoices().getId());
                                    startActivityForResult(intent, 11);
                                } else if (payment_gateway_id == 3 && MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase("")) {
                                    // The gateway 3 screen also receives the invoice id; the
                                    // screens for 5, 6 and 8 get only the booking id.
                                    Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentEWayActivity.class);
                                    intent.putExtra("bookingID", booking.getId());
                                    intent.putExtra("invoiceID", booking.getInvoices().getId());
                                    startActivityForResult(intent, 11);

                                } else if (payment_gateway_id == 5 && MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase("")) {
                                    Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentStripe.class);
                                    intent.putExtra("bookingID", booking.getId());
                                    startActivityForResult(intent, 11);
                                } else if (payment_gateway_id == 7 && MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase("")) {
                                    // Gateway 7 with a key opens a three-way choice dialog instead
                                    // of a screen.
                                    showMethodWhenOpenSquareWebView();
                                } else if (payment_gateway_id == 6 && MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase("")) {
                                    Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentWePayActivity.class);
                                    intent.putExtra("bookingID", booking.getId());
                                    startActivityForResult(intent, 11);
                                } else if (payment_gateway_id == 8 && MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase("")) {
                                    Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentAuthorizeNetActivity.class);
                                    intent.putExtra("bookingID", booking.getId());
                                    startActivityForResult(intent, 11);
                                } else {

                                    // Fallback for any other id, or a listed id whose public key
                                    // is missing or empty; a gateway of 5 without a key, for
                                    // example, lands on the two-option chooser.
                                    showSelectPayMethod(payment_gateway_id, MainApplication.getLoginUser().getPayment_gateway());
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // A null reply shows a generic server error; the ring is still dropped
                        // after the switch.
                        MsgWrapper.MsgWrongFromServer();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_take_payment, tv_take_payment);
                    e.printStackTrace();
                }
                // This final dismissal covers the null reply and types other than error and
                // success.
                MsgWrapper.dismissRingProgress(pb_take_payment, tv_take_payment);
            }
        });
        thread.start();
    }

    /**
     * Two-option chooser: card processing opens TakePaymentPayPalActivity for gateway 10 and
     * TakePaymentWebViewActivity for any other id, while other methods opens AddPaymentActivity
     * with booking and invoice ids. Cancel only closes it; every screen returns under code 11.
     */
    private void showSelectPayMethod(int payment_gateway_id, String payment_gateway) {
        if (MainApplication.sLastActivity != null) {
            // Posted to the UI thread because checkPayment calls this from its worker thread; with
            // no current activity nothing is shown.
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                public void run() {
                    final CharSequence[] items = new CharSequence[2];
                    items[0] = getString(R.string.card_processing);
                    items[1] = getString(R.string.other_payment_methods);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                    builder.setTitle(getString(R.string.select_payment_method));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    try {
                                        // Only gateway 10 gets its own card screen here; every
                                        // other id falls back to the web view screen.
                                        if (payment_gateway_id == 10) {
                                            Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentPayPalActivity.class);
                                            intent.putExtra("bookingID", booking.getId());
                                            startActivityForResult(intent, 11);
                                        } else {

                                            Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentWebViewActivity.class);
                                            intent.putExtra("bookingID", booking.getId());
                                            startActivityForResult(intent, 11);

                                        }
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1:
                                    try {
                                        // Other payment methods needs the invoice id as well;
                                        // without an invoice the exception is printed and the
                                        // dialog stays open.
                                        Intent intent = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
                                        intent.putExtra("bookingID", booking.getId());
                                        intent.putExtra("invoiceID", booking.getInvoices().getId());
                                        startActivityForResult(intent, 11);
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    });
                    // Cancel closes the chooser without starting anything.
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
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
     * Three-option chooser for gateway 7: web payment, point of sale, or other methods. Each opens
     * its screen under code 11, and cancel only closes the chooser.
     */
    private void showMethodWhenOpenSquareWebView() {

        if (MainApplication.sLastActivity != null) {
            // Posted to the UI thread for the same reason as showSelectPayMethod: it is called
            // from checkPayment's worker thread.
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        final CharSequence[] items = new CharSequence[3];
                        items[0] = getString(R.string.payment_method_square);
                        items[1] = getString(R.string.point_of_sale);
                        items[2] = getString(R.string.other_payment_methods);
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                        builder.setTitle(getString(R.string.select_payment_method));
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                switch (item) {
                                    case 0:
                                        try {

                                            // Option 0 opens TakePaymentSquareWebViewActivity with
                                            // the booking id.
                                            Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentSquareWebViewActivity.class);
                                            intent.putExtra("bookingID", booking.getId());
                                            startActivityForResult(intent, 11);

                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 1:
                                        try {
                                            // Option 1 opens TakePaymentSquareActivity with the
                                            // booking id.
                                            Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentSquareActivity.class);
                                            intent.putExtra("bookingID", booking.getId());
                                            startActivityForResult(intent, 11);
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 2:
                                        try {
                                            // Option 2 opens AddPaymentActivity, the only choice
                                            // here that also passes the invoice id.
                                            Intent intent = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
                                            intent.putExtra("bookingID", booking.getId());
                                            intent.putExtra("invoiceID", booking.getInvoices().getId());
                                            startActivityForResult(intent, 11);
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
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Takes a new booking and, when it has services, refills the shared list, notifies any
     * existing adapter and recomputes amounts once views exist. A booking without services only
     * replaces the field, so list and amounts stay as before; a null booking changes nothing.
     */
    public void refreshBookingServices(final Booking booking) {
        if (booking != null) {
            try {
                this.booking = booking;
                if (booking.getBookingService() != null && booking.getBookingService().size() > 0) {
                    bookingServiceList.clear();
                    bookingServiceList.addAll(booking.getBookingService());
                    // When offline, EditServiceActivity.groupTax is run for the booking before the
                    // amounts are drawn.
                    if (!MainApplication.isConnected) {
                        EditServiceActivity.groupTax(booking, booking.getId());
                    }
                    // The adapter is null when onCreateView saw no services, so a first set of
                    // services arriving here is not displayed through it.
                    if (bookingDetailsBillingServicesListAdapter != null) {
                        bookingDetailsBillingServicesListAdapter.notifyDataSetChanged();
                    }
                    // rv_services is null before onCreateView, so amounts are recomputed only once
                    // the views exist.
                    if (rv_services != null) {
                        rv_services.setExpanded(true);
                        setBookingBillingInfo();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the given text as the invoice number as is, without the type suffix
     * setBookingBillingInfo adds.
     */
    public void setInvoiceNum(String inv_num) {
        tv_invoice_num.setText(inv_num);
    }

    /**
     * Replaces the booking without touching any view; the next redraw or click uses it.
     */
    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    /**
     * Replaces the booking and redraws only the name and address.
     */
    public void refreshBookingAddress(Booking booking) {
        this.booking = booking;
        setAddress(booking);
    }

    /**
     * Paints the refresh spinner and the add-service and change-number links in the status colour,
     * and gives take payment white text on a status-coloured background, with the same background
     * behind its ring.
     */
    private void setBookingColor() {
        try {
            srl_billing_fragment.setColorSchemeColors(color);
            add_service.setTextColor(color);
            tv_change_invoice_num.setTextColor(color);
            tv_take_payment.setTextColor(ContextCompat.getColor(MainApplication.sContext, R.color.white));
            tv_take_payment.setBackground(Utils.setBackgroundColor(color));
            pb_take_payment.setBackground(Utils.setBackgroundColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows take payment in full colour when enabled, and in the same colour at alpha 50 of 255,
     * about a fifth opaque, when disabled. Only colours change; callers set the enabled flag
     * themselves.
     */
    private void setColorEnableDisable(boolean is_enable) {
        try {
            tv_take_payment.setTextColor(ContextCompat.getColor(MainApplication.sContext, R.color.white));
            if (is_enable) {
                tv_take_payment.setBackground(Utils.setBackgroundColor(color));
            } else {
                tv_take_payment.setBackground(Utils.setBackgroundColor(ColorUtils.setAlphaComponent(color, 50)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for pull-to-refresh and for checkCanCreateInvoice after an invoice is created;
     * it delegates to updatedData.
     */
    void refresh() {
        updatedData();
    }

    /**
     * Stops the pull-to-refresh spinner; it is called from the UI thread by updatedData.
     */
    void onLoadComplete() {
        srl_billing_fragment.setRefreshing(false);
    }

    /**
     * Syncs data on a worker thread, then on the UI thread reloads this booking from the database,
     * hands it to the host callback and stops the spinner. A failed sync is recorded, and the
     * reload still runs with whatever is stored.
     */
    public void updatedData() {
        Thread thread = new Thread(() -> {
            try {
                Utils.getSyncData();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            if (MainApplication.sLastActivity != null) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bookingDetailsCallBack != null) {
                                // The reloaded booking goes to the host callback; this method
                                // itself does not replace the fragment's field.
                                bookingDetailsCallBack.refreshBooking(Booking.getByID(booking.getId()));
                            }
                            // The spinner stops even when no callback is set or the sync failed;
                            // with no current activity this whole step is skipped.
                            onLoadComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Host entry point for a new booking. It recomputes the status colour and, when the views
     * exist (add_service set), repaints colours, address, a fresh services adapter and all
     * amounts; before onCreateView only the field and colour change.
     */
    public void refreshBooking(Booking mBooking) {
        booking = mBooking;
        try {
            // A status without an AllowedBookingStatus entry falls back to colorPrimary; a null
            // booking throws and is printed.
            AllowedBookingStatus abs = MainApplication.getAllowedBookingStatusByName(mBooking.getStatus());
            if (abs != null) {
                color = Color.parseColor(abs.getColor());
            } else {
                color = ContextCompat.getColor(MainApplication.sContext, R.color.colorPrimary);
            }

            if (add_service != null) {
                setBookingColor();
                setAddress(mBooking);
                if (mBooking.getBookingService() != null && mBooking.getBookingService().size() > 0) {
                    bookingServiceList.clear();
                    bookingServiceList.addAll(mBooking.getBookingService());
                    // A new adapter is built here for the refilled list, unlike
                    // refreshBookingServices, which notifies the existing one.
                    bookingDetailsBillingServicesListAdapter = new BookingDetailsBillingServicesListBaseAdapter(getActivity(), getChildFragmentManager(), bookingServiceList, mBooking);
                    rv_services.setAdapter(bookingDetailsBillingServicesListAdapter);
                    rv_services.setExpanded(true);
                }
                setBookingBillingInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation after a payment or refund. The message joins paymentType, the payment_of_s
     * text, the user's currency symbol, the amount formatted by Utils.precision, two spaces and
     * the given suffix.
     */
    public void amountDialog(String amount, String paymentType, String refundOrPaying) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Uses the framework AlertDialog on the fragment's context; a null or
                        // non-numeric amount makes Float.parseFloat throw, and that is recorded.
                        new android.app.AlertDialog.Builder(getContext())
                                .setTitle(MainApplication.sLastActivity.getResources().getString(R.string.done_))
                                .setMessage(paymentType + MainApplication.sLastActivity.getString(R.string.payment_of_s) + MainApplication.getLoginUser().getCurrency_symbol() + Utils.precision.format(Float.parseFloat(amount)) + "  " + refundOrPaying)
                                .setCancelable(true)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    // type: 0 email invoice, 1 take payment, 2 add payment, 3 add refund
    public void checkCanCreateInvoice(int type, ProgressBar pb_action, TextView tv_action) {

        // The server is asked only when the status is not awaiting update; an awaiting-update
        // booking gets the update-required dialog instead, whose action opens the host's
        // change-status dialog.
        if (!booking.getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_awaiting_update))) {
            // The ring is on the button that asked, and it is dropped on every reply and failure
            // below.
            MsgWrapper.showRingProgress(pb_action, tv_action);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The server decides whether an invoice can be created for the booking; a
                        // successful reply carries the updated booking.
                        MsgProfileResponse response = RequestWrapper.checkCanCreateInvoiceForContractor(booking.getId());
                        if (response != null) {
                            switch (response.getType()) {
                                case error:
                                    try {
                                        MsgWrapper.dismissRingProgress(pb_action, tv_action);
                                        MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getString(R.string.Error), response.getMsg());
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                    }
                                    break;
                                case success:
                                    MsgWrapper.dismissRingProgress(pb_action, tv_action);
                                    // On success, the first returned booking replaces the field.
                                    // An empty or missing list leaves everything as it was, and
                                    // the action is not resumed.
                                    if (response.getResultAllBookingObject().getBookings() != null && !response.getResultAllBookingObject().getBookings().isEmpty()) {
                                        booking = response.getResultAllBookingObject().getBookings().get(0);
                                        // The booking is saved locally, so later getByID reloads,
                                        // such as the one in refresh, see the new invoice.
                                        booking.save();
                                        if (MainApplication.sLastActivity != null) {
                                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Shows the new invoice: its own number followed by
                                                        // the type in parentheses, with no space, and the
                                                        // invoice row made visible; a merged invoice shows
                                                        // the merged number and hides the change-number
                                                        // link.
                                                        if (booking.getInvoices() != null) {
                                                            if (booking.getInvoices().getMerged_invoice_id() == 0) {
                                                                StringBuilder inv_name = new StringBuilder();
                                                                inv_name.append(booking.getInvoices().getInvoice_number())
                                                                        .append("(").append(booking.getInvoices().getInvoice_type()
                                                                                .name())
                                                                        .append(")");
                                                                tv_invoice_num.setText(inv_name);
                                                                ll_invoice.setVisibility(View.VISIBLE);
                                                            } else {
                                                                tv_invoice_num.setText(booking.getInvoices().getMerged_invoice_num());
                                                                tv_change_invoice_num.setVisibility(View.GONE);
                                                            }
                                                        }

                                                        // Starts a background sync and host refresh while
                                                        // the resumed action proceeds below.
                                                        refresh();

                                                        // Resumes the original action by type: 0 picks an
                                                        // email recipient, 1 checks payment, 2 opens
                                                        // AddPaymentActivity, and 3 rechecks the refund
                                                        // rules against the returned booking. The buttons in
                                                        // this class pass 0, 1 or 3.
                                                        if (type == 0) {
                                                            getCustomerContact(pb_action, tv_action);
                                                        } else if (type == 1) {
                                                            // Uses the take-payment ring whichever ring was
                                                            // passed, matching what the take-payment button does
                                                            // before checkPayment.
                                                            MsgWrapper.showRingProgress(pb_take_payment, tv_take_payment);
                                                            checkPayment(booking.getId());
                                                        } else if (type == 2) {

                                                            // Type 2 opens the add-payment screen only if the
                                                            // returned booking has an invoice.
                                                            if (booking.getInvoices() != null) {
                                                                Intent intent = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
                                                                intent.putExtra("bookingID", booking.getId());
                                                                intent.putExtra("invoiceID", booking.getInvoices().getId());
                                                                startActivityForResult(intent, 11);
                                                            }
                                                        } else if (type == 3) {
                                                            // Refund checks on the returned booking, ordered
                                                            // differently from the button: paid amount first,
                                                            // then assigned service, accepted services and edit
                                                            // rights.
                                                            if (booking.getPaid_amount() > 0) {
                                                                if (BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(booking.getId())) {
                                                                    if (BookingService.canEditBookingIfServicesIsAccepted(booking.getId())) {
                                                                        if (Utils.editRulesNew(booking)) {
                                                                            if (booking.getInvoices() != null) {
                                                                                Intent intent = new Intent(MainApplication.sLastActivity, AddRefundActivity.class);
                                                                                intent.putExtra("bookingID", booking.getId());
                                                                                intent.putExtra("invoiceID", booking.getInvoices().getId());
                                                                                startActivityForResult(intent, 22);
                                                                            }
                                                                        } else {
                                                                            if (MainApplication.isConnected) {
                                                                                DialogAccessRequestConfirm dialog = new DialogAccessRequestConfirm();
                                                                                Bundle bundle = new Bundle();
                                                                                bundle.putInt("booking_id", booking.getId());
                                                                                bundle.putInt("is_refund", 1);
                                                                                dialog.setArguments(bundle);
                                                                                dialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "AccessRequestConfirm");
                                                                            } else {
                                                                                MsgWrapper.MsgInternetIsOfflineRequestAccess();
                                                                            }
                                                                        }
                                                                    } else if (MainApplication.sLastActivity != null) {
                                                                        // The snackbar is anchored to the fragment's root
                                                                        // view because no clicked view is at hand here.
                                                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                try {
                                                                                    Snackbar snackbar = Snackbar.make(rootView, MainApplication.sLastActivity.getString(R.string.services_must_be_accepted), Snackbar.LENGTH_LONG).setDuration(4000);
                                                                                    TextView mainTextView = (snackbar.getView()).findViewById(R.id.snackbar_text);
                                                                                    mainTextView.setMaxLines(3);
                                                                                    snackbar.setAction(R.string.accept, new View.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View view) {
                                                                                            try {
                                                                                                new AcceptAndRejectHandler(booking.getId(), MainApplication.sLastActivity).acceptTheRejectedServices(new OnAcceptServices() {
                                                                                                    @Override
                                                                                                    public void onSuccess() {
                                                                                                        if (MainApplication.sLastActivity != null) {
                                                                                                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                                                                                @Override
                                                                                                                public void run() {
                                                                                                                    booking = Booking.getByID(booking.getId());
                                                                                                                }
                                                                                                            });
                                                                                                        }
                                                                                                    }
                                                                                                });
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
                                                                        });
                                                                    }
                                                                } else {
                                                                    // A booking whose services are not assigned to the
                                                                    // logged user is refused with the same snackbar as
                                                                    // the buttons, anchored to the root view.
                                                                    MsgWrapper.showSnackBar(rootView, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                                                                }

                                                            } else {
                                                                // Nothing paid on the returned booking gives the
                                                                // same no-payments alert as the refund button.
                                                                MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getString(R.string.Alert), MainApplication.sLastActivity.getString(R.string.invoice_have_no_payments));
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                        MsgWrapper.dismissRingProgress(pb_action, tv_action);
                                                        MsgWrapper.MsgWrongFromServer();
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // A null reply drops the ring and shows a generic server error.
                            MsgWrapper.dismissRingProgress(pb_action, tv_action);
                            MsgWrapper.MsgWrongFromServer();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        MsgWrapper.dismissRingProgress(pb_action, tv_action);
                        MsgWrapper.MsgWrongFromServer();
                        e.printStackTrace();
                    }

                }
            });
            thread.start();
        } else {
            // Same update-required flow as the buttons use; no ring was shown on this path, so
            // none needs dismissing.
            MsgWrapper.updateRequiredDialog(new UpdateAction() {
                @Override
                public void onUpdate(DialogInterface view) {
                    view.dismiss();
                    try {
                        if (MainApplication.sLastActivity != null) {
                            ((BookingDetailesActivityNew) MainApplication.sLastActivity).openChangeStatusBookingDetailsDialog();
                        }
                    } catch (Exception e) {
                        view.dismiss();
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }

    /**
     * Reloads the booking by id when it was lost; with neither a booking nor an id the dashboard
     * is started and the host finished, as in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (booking == null && booking_id != null) {
            booking = Booking.getByID(booking_id);
        } else if (booking == null) {
            // Unlike onCreateView, nothing else follows here, so resuming only redirects and does
            // not touch the views.
            startActivity(new Intent(getContext(), ContractorDashBoardNew.class));
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
