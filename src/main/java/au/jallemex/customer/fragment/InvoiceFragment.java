/*
 * Shows the invoice behind one customer payment: each time it runs, setViewWithData reads customer
 * settings from shared preferences, looks up the views, and, when the host activity is a
 * PaymentDetailsActivity holding a payment, fetches that payment's booking on a background thread.
 * The first booking in the response is stored in the booking field, then rendered on the UI
 * thread: customer name and address, invoice and due dates, subtotal with an optional minimum
 * price, per-rate tax lines, fee, discount, promo and refund rows, amount paid, balance due and a
 * services list. Every failure path ends in showErrorView, whose try-again button reruns the whole
 * load. Two helpers total the unapproved payments and refunds of the stored booking.
 */
package au.jallemex.customer.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CustomerPayment;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingDifferentTaxRate;
import au.jallemex.app.db.table.Payments;
import au.jallemex.app.db.table.Refunds;
import au.jallemex.customer.activity.CustomerEmailReceiptActivity;
import au.jallemex.customer.activity.PaymentDetailsActivity;
import au.jallemex.customer.adapter.ServicesBookingDetailsAdapter;
import au.jallemex.customer.response.CustomerGetBookingDetailsResponse;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps references to views looked up in setViewWithData, plus the booking fetched for the current
 * payment; the view fields are reassigned on every load.
 */
public class InvoiceFragment extends Fragment {

    /**
     * Set in onAttach; setViewWithData reads shared preferences through it, so it must not run
     * before the fragment is attached.
     */
    Context context;
    /**
     * Root view inflated in onCreateView; every findViewById lookup in setViewWithData goes
     * through it.
     */
    View viewLayout;
    RecyclerView rvServices;
    private TextView tv_MinPrice;
    private ViewGroup ll_minPrice;

    public InvoiceFragment() {
        super();
    }

    TextView tvViewReceipt;

    ViewGroup ll_invoice_details;
    /**
     * Written by the worker thread and read by the UI runnable and both total helpers. It is
     * assigned only when the response holds a result, so otherwise it keeps its earlier value.
     */
    Booking booking;
    ProgressBar pb_loading_booking;
    ViewGroup ll_error, rl_gst;
    ImageView img_error_icon;
    TextView tv_error_msg, tv_error_description;
    Button btn_try_again;

    private LinearLayout ll_unApprove_refund;

    private TextView tv_unApprove_refund;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the container supplies only layout parameters, and the
        // fragment manager adds the returned view.
        viewLayout = inflater.inflate(R.layout.customer_fragment_invoices, container, false);
        return viewLayout;
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The data load starts here as soon as the view exists.
        setViewWithData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The load also runs on every resume, so the first display runs setViewWithData twice and
        // starts two fetch threads.
        setViewWithData();
    }

    @Override
    public void onAttach(@androidx.annotation.NonNull Context context) {
        super.onAttach(context);
        // Kept for the shared-preference reads in setViewWithData.
        this.context = context;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Binds all views, starts the booking fetch when a payment is available, and wires the two
     * receipt click listeners. It is safe to call again: retry and onResume both do, and each call
     * rebinds every view and replaces the listeners.
     */
    private void setViewWithData() {
        SimpleDateFormat mSDF;
        // Mode 0 is Context.MODE_PRIVATE. When a key is missing, the string settings default to
        // empty and customer_id defaults to -1.
        SharedPreferences pref = context.getSharedPreferences("CUSTOMER_SETTING", 0);
        String date_format = pref.getString("date_format", "");
        final String accessToken = pref.getString("access_code", "");
        String currencySymbol = pref.getString("currency_symbol", "");
        final int customer_id = pref.getInt("customer_id", -1);

        final boolean include_tax = pref.getBoolean("include_tax", false);
        pref.getString("vat_name", "GST");

        pb_loading_booking = viewLayout.findViewById(R.id.pb_loading_booking);
        // The cast to LinearLayout assumes the layout declares this view with that type; the field
        // itself only needs a ViewGroup.
        ll_invoice_details = (LinearLayout) viewLayout.findViewById(R.id.ll_invoice_details);

        TextView tv_invoice_num = viewLayout.findViewById(R.id.tv_invoice_num);
        TextView tv_customer_name = viewLayout.findViewById(R.id.tv_customer_name);
        final TextView tv_address = viewLayout.findViewById(R.id.tv_address);
        TextView tv_invoice_date = viewLayout.findViewById(R.id.tv_invoice_date);
        TextView tv_due_date = viewLayout.findViewById(R.id.tv_due_date);
        TextView tv_gst = viewLayout.findViewById(R.id.tv_gst);
        final TextView tv_gst_value = viewLayout.findViewById(R.id.tv_gst_value);
        TextView tv_sub_total = viewLayout.findViewById(R.id.tv_sub_total);
        TextView tv_paid_amount = viewLayout.findViewById(R.id.tv_paid_amount);
        TextView tv_balance_due = viewLayout.findViewById(R.id.tv_balance_due);
        final TextView tv_email_receipt = viewLayout.findViewById(R.id.tv_email_receipt);
        TextView tv_promo = viewLayout.findViewById(R.id.tv_promo);

        LinearLayout ll_cancellation_fee = viewLayout.findViewById(R.id.ll_cancellation_fee);
        LinearLayout ll_call_out_fee = viewLayout.findViewById(R.id.ll_call_out_fee);
        LinearLayout ll_discount = viewLayout.findViewById(R.id.ll_discount);
        LinearLayout ll_unApprove = viewLayout.findViewById(R.id.ll_unApprove);
        final LinearLayout ll_refund = viewLayout.findViewById(R.id.ll_refund);
        final LinearLayout ll_promo = viewLayout.findViewById(R.id.ll_promo);


        TextView tv_refund = viewLayout.findViewById(R.id.tv_refund);
        TextView tv_unApprove = viewLayout.findViewById(R.id.tv_unApprove);
        TextView tv_discount = viewLayout.findViewById(R.id.tv_discount);
        TextView tv_cancellation_fee = viewLayout.findViewById(R.id.tv_cancellation_fee);
        TextView tv_call_out_fee = viewLayout.findViewById(R.id.tv_call_out_fee);
        tv_unApprove_refund = viewLayout.findViewById(R.id.tv_unApprove_refund);
        ll_unApprove_refund = viewLayout.findViewById(R.id.ll_unApprove_refund);

        tv_MinPrice = viewLayout.findViewById(R.id.tv_MinPrice);
        ll_minPrice = viewLayout.findViewById(R.id.ll_minPrice);

        ll_error = viewLayout.findViewById(R.id.ll_error);
        img_error_icon = viewLayout.findViewById(R.id.img_error_icon);
        tv_error_msg = viewLayout.findViewById(R.id.tv_error_msg);
        tv_error_description = viewLayout.findViewById(R.id.tv_error_description);
        btn_try_again = viewLayout.findViewById(R.id.btn_try_again);
        rl_gst = viewLayout.findViewById(R.id.rl_gst);
        // Locale.US keeps month and day names in English whatever the device language is, and the
        // default time zone shows invoice dates in device-local time.
        mSDF = new SimpleDateFormat(date_format, Locale.US);
        mSDF.setTimeZone(TimeZone.getDefault());
        rvServices = viewLayout.findViewById(R.id.rv_services);
        tvViewReceipt = viewLayout.findViewById(R.id.tv_view_receipt);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rvServices.setLayoutManager(layoutManager);
        // Nested scrolling is turned off so the RecyclerView passes scroll gestures to its parent
        // instead of scrolling itself.
        rvServices.setNestedScrollingEnabled(false);
        final CustomerPayment payment;
        // The payment comes only from a PaymentDetailsActivity host; with any other host it is
        // null, no fetch happens, the views keep their layout defaults and only the click
        // listeners are set.
        if (getActivity() != null && getActivity() instanceof PaymentDetailsActivity) {
            payment = (CustomerPayment) ((PaymentDetailsActivity) getActivity()).payment;
        } else {
            payment = null;
        }
        if (payment != null) {
            // The progress bar shows and the details are hidden until the fetch either renders the
            // details or shows an error.
            pb_loading_booking.setVisibility(View.VISIBLE);
            ll_invoice_details.setVisibility(View.GONE);
            // A final copy lets the formatter be captured by the nested runnables.
            final SimpleDateFormat finalMSDF = mSDF;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Connectivity is checked before any request; when offline, the
                        // no-connection branch below runs.
                        if (MainApplication.isConnected) {

                            // Blocking network call, which is why it runs on the worker thread.
                            // Ids are sent as strings, so a missing customer id goes out as "-1".
                            CustomerGetBookingDetailsResponse responseGetBookingDetails = RequestWrapper.getCustomerBookingDetails(payment.getBooking_id() + "", accessToken, customer_id + "");

                            // Accepts the response only when it is non-null, its authorised flag
                            // is nonzero, and the nested result list exists and is non-empty; only
                            // the first booking in the list is used.
                            if (responseGetBookingDetails != null && responseGetBookingDetails.getAuthrezed() != 0 && responseGetBookingDetails.getResult() != null && responseGetBookingDetails.getResult().getResult() != null && !responseGetBookingDetails.getResult().getResult().isEmpty()) {
                                booking = responseGetBookingDetails.getResult().getResult().get(0);
                            }
                            if (booking != null) {
                                // If the fragment has been detached, getActivity is null and
                                // nothing is rendered or shown as an error, so the progress bar
                                // stays visible.
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Any exception while filling the views is logged
                                                // and the server error view is shown in place of
                                                // the details.
                                                tv_invoice_num.setText("#" + booking.getInvoices().getInvoice_number());
                                                // The displayed name is the business name only when
                                                // the customer type is set and is not the
                                                // residential string (compared ignoring case) and
                                                // the business name is non-empty; otherwise it is
                                                // the personal name.
                                                String cutomerName;
                                                if (booking.getCustomer().getCustomer_type() != null && !booking.getCustomer().getCustomer_type().equalsIgnoreCase(getString(R.string.residential)) && booking.getCustomer().getBusiness_name() != null && !booking.getCustomer().getBusiness_name().equalsIgnoreCase("")) {

                                                    cutomerName = booking.getCustomer().getBusiness_name();
                                                } else {
                                                    cutomerName = booking.getCustomer().getName();
                                                }
                                                tv_customer_name.setText(cutomerName);
                                                // Produces two lines, such as "12,Main St" then
                                                // "Suburb STATE 1234". String concatenation prints
                                                // any null part as the text "null".
                                                String address = booking.getCustomer().getStreet_number() + "," + booking.getCustomer().getStreet_address() +
                                                        "\n" + booking.getCustomer().getSuburb() + " " + booking.getCustomer().getState() + " " + booking.getCustomer().getPostcode();
                                                tv_address.setText(address);
                                                tv_invoice_date.setText(finalMSDF.format(booking.getInvoices().getCreated()));
                                                // Due date is the invoice creation date plus
                                                // getDue_date() days; a 14 on an invoice created on
                                                // the 25th lands on the 9th of the next month,
                                                // because Calendar rolls over month ends.
                                                Calendar c = Calendar.getInstance();
                                                c.setTime(booking.getInvoices().getCreated());
                                                c.add(Calendar.DATE, booking.getInvoices().getDue_date());
                                                tv_due_date.setText(finalMSDF.format(c.getTime()));

                                                // The minimum price replaces the shown subtotal only
                                                // when the booking asks for it and the subtotal does
                                                // not exceed it. For example, subtotal 40 with
                                                // minimum 60 shows 60 and the minimum row, while
                                                // subtotal 80 shows 80 and hides the row.
                                                double subTotalPrice = booking.getSub_total();
                                                double minimumInvoice = 0;
                                                if (booking.getSub_total() <= booking.getMinPrice() && booking.getConsiderMinPrice()) {
                                                    minimumInvoice = booking.getMinPrice();
                                                    subTotalPrice = minimumInvoice;
                                                    String minimumPrice = CustomerUtils.fromHtml(currencySymbol) +
                                                            CustomerUtils.precision.format(booking.getMinPrice());
                                                    tv_MinPrice.setText(minimumPrice);
                                                    // Subtotal 0 with minimum 0 still takes this branch,
                                                    // but the row stays hidden because the minimum is
                                                    // not above zero.
                                                    if (booking.getMinPrice() > 0) {
                                                        ll_minPrice.setVisibility(View.VISIBLE);
                                                    } else {
                                                        ll_minPrice.setVisibility(View.GONE);
                                                    }
                                                } else {
                                                    ll_minPrice.setVisibility(View.GONE);
                                                }
                                                // The balance is worked out from this quote total,
                                                // not from the subtotal shown above, so substituting
                                                // the minimum price does not change the balance due.
                                                double total = booking.getQoute();
                                                String subTotal = CustomerUtils.fromHtml(currencySymbol) +
                                                        CustomerUtils.precision.format(subTotalPrice);
                                                // Copying a null tax list throws, and the catch
                                                // below turns that into the server error view.
                                                ArrayList<BookingDifferentTaxRate> differentTaxRateArrayList = new ArrayList<>(booking.getDifferent_tax_rate());
                                                if (!differentTaxRateArrayList.isEmpty()) {
                                                    rl_gst.setVisibility(View.VISIBLE);
                                                    StringBuilder tax = new StringBuilder();
                                                    StringBuilder tax_options = new StringBuilder();
                                                    // The label prefix depends on the include_tax
                                                    // setting and is repeated before every rate.
                                                    String tax_included = include_tax ? getString(R.string.include_tax) : getString(R.string.total_tax_with);
                                                    // Builds two parallel columns, labels in tax and
                                                    // amounts in tax_options, with a newline between
                                                    // entries and none after the last; two rates give
                                                    // two lines in each view, lined up row by row.
                                                    for (int k = 0; k < differentTaxRateArrayList.size(); k++) {
                                                        tax.append(tax_included);
                                                        tax.append("(");
                                                        // getName holds the rate itself, formatted as a
                                                        // number and placed inside the parentheses as a
                                                        // percentage.
                                                        tax.append(CustomerUtils.precision.format(differentTaxRateArrayList.get(k).getName()));
                                                        tax.append("%)");
                                                        tax_options.append(CustomerUtils.fromHtml(currencySymbol));
                                                        tax_options.append(CustomerUtils.precision.format(differentTaxRateArrayList.get(k).getValue()));

                                                        if (k < differentTaxRateArrayList.size() - 1) {
                                                            tax.append("\n");
                                                            tax_options.append("\n");
                                                        }
                                                    }
                                                    tv_gst.setText(tax);
                                                    tv_gst_value.setText(tax_options);
                                                } else {
                                                    rl_gst.setVisibility(View.GONE);
                                                }
                                                // Both totals are read from the booking field just
                                                // set by the worker thread; they are shown in their
                                                // own rows and are not subtracted from the balance.
                                                double totalOfUnapprovedRefunds = getTotalOfUnapprovedRefunds();
                                                double totalOfUnapprovedRPayments = getTotalOfUnapprovedPayments();
                                                float paid_amount = booking.getPaid_amount();
                                                // Balance is quote minus amount paid. For example,
                                                // 110 - 50 = 60; it turns negative when the paid
                                                // amount is more than the quote.
                                                double balance_due = total - paid_amount;
                                                String promo = CustomerUtils.fromHtml(currencySymbol) +
                                                        CustomerUtils.precision.format(booking.getReferral_code_discount());
                                                tv_promo.setText(promo);
                                                tv_sub_total.setText(subTotal);
                                                String paidAmount = CustomerUtils.fromHtml(currencySymbol) +
                                                        CustomerUtils.precision.format(booking.getPaid_amount());
                                                tv_paid_amount.setText(paidAmount);
                                                String balanceDue = CustomerUtils.fromHtml(currencySymbol) +
                                                        CustomerUtils.precision.format(balance_due);
                                                tv_balance_due.setText(balanceDue);
                                                String cancellationFee = CustomerUtils.fromHtml(currencySymbol) +
                                                        CustomerUtils.precision.format(booking.getCancellation_fee());
                                                tv_cancellation_fee.setText(cancellationFee);
                                                String callOutFee = CustomerUtils.fromHtml(currencySymbol) +
                                                        CustomerUtils.precision.format(booking.getCall_out_fee());
                                                tv_call_out_fee.setText(callOutFee);
                                                String discountIncluded = CustomerUtils.fromHtml(currencySymbol) +
                                                        CustomerUtils.precision.format(booking.getDiscount_included());
                                                tv_discount.setText(discountIncluded);
                                                String unApprovedPayment = CustomerUtils.fromHtml(currencySymbol) +
                                                        CustomerUtils.precision.format(totalOfUnapprovedRPayments);
                                                tv_unApprove.setText(unApprovedPayment);
                                                String refund = CustomerUtils.fromHtml(currencySymbol) +
                                                        CustomerUtils.precision.format(booking.getRefund());
                                                tv_refund.setText(refund);
                                                String unApprovedRefunds = CustomerUtils.fromHtml(currencySymbol) +
                                                        CustomerUtils.precision.format(totalOfUnapprovedRefunds);
                                                tv_unApprove_refund.setText(unApprovedRefunds);

                                                // Each optional row is hidden only when its amount
                                                // is exactly zero. The comparison is exact, so any
                                                // nonzero amount, however small, shows its row.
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
                                                if (totalOfUnapprovedRPayments == 0) {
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
                                                // Same rule as the rows above, written with the
                                                // condition reversed: a nonzero promo discount shows
                                                // the row.
                                                if (booking.getReferral_code_discount() != 0) {
                                                    ll_promo.setVisibility(View.VISIBLE);
                                                } else {
                                                    ll_promo.setVisibility(View.GONE);
                                                }

                                                // The services adapter is replaced only when the
                                                // booking has a service list; otherwise the list
                                                // keeps whatever adapter it already had.
                                                if (booking.getBookingService() != null) {
                                                    ArrayList bookingServiceArrayList = new ArrayList<>(booking.getBookingService());
                                                    ServicesBookingDetailsAdapter adapter = new ServicesBookingDetailsAdapter(bookingServiceArrayList,
                                                            getActivity(), booking, false, -2);
                                                    rvServices.setAdapter(adapter);

                                                }
                                                // The details become visible only after every view
                                                // has been filled without an exception.
                                                pb_loading_booking.setVisibility(View.GONE);
                                                ll_error.setVisibility(View.GONE);
                                                ll_invoice_details.setVisibility(View.VISIBLE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                                showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_server_error_gray_64dp, null), MainApplication.getContext().getString(R.string.Server_error), MainApplication.getContext().getString(R.string.try_again_later));
                                            }
                                        }
                                    });
                            } else {
                                // Reached when no booking was accepted on this load or any earlier
                                // one, for example on an unauthorised response; the server error
                                // view is shown.
                                showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_server_error_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.Server_error), MainApplication.sLastActivity.getString(R.string.try_again_later));
                            }
                        } else {
                            // Offline path: hides the progress bar and the details on the UI
                            // thread of the last activity, then switches to the no-connection
                            // error view.
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        pb_loading_booking.setVisibility(View.GONE);
                                        ll_invoice_details.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_no_connection_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.No_Connection), MainApplication.sLastActivity.getString(R.string.check_internet_connection_and_click_try_again));
                        }
                    } catch (Exception ex) {
                        // Any exception from the request or from scheduling the UI work is logged,
                        // reported to Crashlytics, and shown as a server error.
                        ex.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(ex);

                        showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_server_error_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.Server_error), MainApplication.sLastActivity.getString(R.string.try_again_later));
                    }
                }
            };
            // Each call starts a new thread with no handle kept, so a load started from onResume
            // can overlap one started by retry; whichever finishes last sets the booking field and
            // the views.
            Thread thread = new Thread(runnable);
            thread.start();
        }
        tvViewReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Disabled at once so a quick second tap cannot open the receipt twice; the
                    // view is then passed to CustomerUtils.enableClick.
                    tvViewReceipt.setEnabled(false);
                    ((PaymentDetailsActivity) getActivity()).openPaymentReceiptFragment();
                    CustomerUtils.enableClick(tvViewReceipt);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        // The email-receipt screen always gets the customer id, and the invoice id and number only
        // when a payment was found.
        tv_email_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    tv_email_receipt.setEnabled(false);
                    Intent i = new Intent(getActivity(), CustomerEmailReceiptActivity.class);
                    if (payment != null) {
                        i.putExtra("invoice_id", payment.getInvoice_id());
                        i.putExtra("invoice_num", payment.getInvoice_num());
                    }

                    i.putExtra("customer_id", customer_id);
                    startActivity(i);
                    CustomerUtils.enableClick(tv_email_receipt);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Switches the screen from loading or details to the error state with the given icon and
     * texts. The work is posted to the last activity's UI thread, so it can be called from the
     * worker thread, and it does nothing when there is no such activity.
     */
    private void showErrorView(final Drawable icon, final String error_title, final String error_description) {

        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pb_loading_booking.setVisibility(View.GONE);
                        ll_error.setVisibility(View.VISIBLE);
                        ll_invoice_details.setVisibility(View.GONE);
                        img_error_icon.setImageDrawable(icon);
                        tv_error_msg.setText(error_title);
                        tv_error_description.setText(error_description);
                        // Retry acts only when the app reports a connection; when offline the tap
                        // leaves the error view as it is. On success it reruns the full
                        // setViewWithData load.
                        btn_try_again.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (MainApplication.isConnected) {
                                    ll_error.setVisibility(View.GONE);
                                    pb_loading_booking.setVisibility(View.VISIBLE);
                                    setViewWithData();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }

    /**
     * Adds up the amounts of all invoice payments that are not approved and returns 0 when there
     * is no invoice or payment list. For example, payments of 20 approved, 30 unapproved and 15
     * unapproved give 45. An exception such as a null booking is logged, and the total summed so
     * far is returned.
     */
    private double getTotalOfUnapprovedPayments() {
        double total = 0;
        try {
            if (booking.getInvoices() != null && booking.getInvoices().getPayments() != null) {
                for (Payments payments : booking.getInvoices().getPayments()) {
                    if (!payments.getIs_approved()) {
                        total += payments.getAmount();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return total;
    }

    /**
     * Same totalling as for payments, but refunds marked deleted are also skipped. For example,
     * unapproved refunds of 10 and of 5 with the 5 deleted give 10. An exception is logged and the
     * total summed so far is returned.
     */
    private double getTotalOfUnapprovedRefunds() {
        double total = 0;
        try {
            if (booking.getInvoices() != null && booking.getInvoices().getRefunds() != null) {
                for (Refunds refunds : booking.getInvoices().getRefunds()) {
                    if (!refunds.getIs_approved() && !refunds.getIs_deleted()) {
                        total += refunds.getAmount();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return total;
    }


}
