/*
 * Summarises the booking held in CustomerUtils.newBooking and saves it when the activity's confirm
 * bar calls saveBookingDataByCustomer, or hands edits back through prepareBookingObject. refresh
 * registers this page as the Next and Prev listener and rebuilds the summary text. The save runs
 * its request on a background thread, then on the UI thread resets the bar and, when a booking
 * number came back, marks the page booked, stores the number and id on MakeBookingActivity and
 * calls onCompleteBooking. isBooked gates Next and isConfirm gates Prev, so the wizard cannot
 * leave before a save succeeds nor step back while one runs.
 */
package au.jallemex.customer.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.api.respone.newbooking.NewBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.interfaces.IOnPrevClickListener;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

import java.util.Date;

import okhttp3.FormBody;

/**
 * The overview page of the booking wizard: services, time, address and contact as chosen. The
 * activity's confirm bar saves the booking: a customer's booking is confirmed at the server
 * (opcode 5), which gives it its number; a contractor's (the wizard started with extra
 * "contractor_customer_id") is added for that customer with add-booking-by-contractor. A
 * customer's booking then sends the forms page's answers. Then the wizard moves on to the complete
 * page.
 */
public class CustomerBookingOverviewFragment extends Fragment implements IOnNextClickListener, IOnPrevClickListener {
    /**
     * True while the booking is being confirmed; back waits for it.
     */
    public boolean isConfirm = false;
    /**
     * Set only after a save returns a booking number; nothing in this page clears it again.
     */
    private boolean isBooked = false;
    private TextView tv_overview;

    public static CustomerBookingOverviewFragment newInstance(Context context) {
        return new CustomerBookingOverviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_booking_overview, container, false);
        tv_overview = view.findViewById(R.id.tv_overview);
        return view;
    }

    public void refresh() {
        if (MainApplication.sLastActivity instanceof MakeBookingActivity) {
            ((MakeBookingActivity) MainApplication.sLastActivity).setOnNextClickListener(this);
            ((MakeBookingActivity) MainApplication.sLastActivity).setOnPrevClickListener(this);
        }
        if (tv_overview == null) {
            return;
        }
        // Sum of every service subtotal; services of 50.0 and 30.5 give a total of 80.5, shown
        // with the count 2.
        double total = 0;
        for (NewBookingServices service : CustomerUtils.newBookingServicesList) {
            total += service.getSubTotal();
        }
        StringBuilder text = new StringBuilder();
        text.append(getString(R.string.overview_services, CustomerUtils.newBookingServicesList.size(), CustomerUtils.precision5.format(total)));
        // A start time of 0 means none was picked, and the time line is left out; otherwise the
        // start shows as date and time and the end as a 24-hour time only.
        if (CustomerUtils.newBooking.getStartTime() > 0) {
            text.append("\n").append(CustomerUtils.sdfDateTimeToSend.format(new Date(CustomerUtils.newBooking.getStartTime())))
                    .append(" - ").append(CustomerUtils.sdfTime24Hours.format(new Date(CustomerUtils.newBooking.getEndTime())));
        }
        // Only the first address of the booking is shown.
        if (CustomerUtils.newBooking.getBookingAddresses() != null && !CustomerUtils.newBooking.getBookingAddresses().isEmpty()) {
            text.append("\n").append(CustomerUtils.newBooking.getBookingAddresses().get(0).getStreet_address())
                    .append(", ").append(CustomerUtils.newBooking.getBookingAddresses().get(0).getSuburb());
        }
        // Contact lines appear once a first name is set, which the contacts page does on Next.
        if (CustomerUtils.newBooking.getFirstName() != null) {
            text.append("\n").append(CustomerUtils.newBooking.getFirstName()).append(" ").append(CustomerUtils.newBooking.getLastName())
                    .append("\n").append(CustomerUtils.newBooking.getEmail1());
        }
        tv_overview.setText(text.toString());
    }

    /**
     * 0 when the extra is missing or the fragment is detached; 0 selects the customer path of the
     * save.
     */
    private int contractorCustomerId() {
        return getActivity() == null ? 0 : getActivity().getIntent().getIntExtra("contractor_customer_id", 0);
    }

    /**
     * Saves the booking (see the class comment); the bar's progress shows while it runs.
     */
    public void saveBookingDataByCustomer(final ProgressBar pb_confirm, final TextView tv_confirm) {
        // A second tap while a save runs is ignored until the UI-thread callback clears the flag.
        if (isConfirm) {
            return;
        }
        isConfirm = true;
        pb_confirm.setVisibility(View.VISIBLE);
        tv_confirm.setEnabled(false);
        // Read on the UI thread before the thread starts, while the activity is still attached.
        final int contractorCustomerId = contractorCustomerId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String bookingNumber = null;
                String bookingId = null;
                FormBody.Builder body = new FormBody.Builder();
                // Both paths identify the booking by the estimate id made on the confirm page.
                body.add("booking_id", CustomerUtils.newBooking.getEstimate_id());
                if (contractorCustomerId > 0) {
                    // The contractor's own login token is sent, or an empty string when no user is
                    // logged in.
                    body.add("access_token", MainApplication.getLoginUser() != null ? MainApplication.getLoginUser().getAccess_token() : "");
                    body.add("customer_id", "" + contractorCustomerId);
                    GetAllBookingResponse response = RequestWrapper.addBookingByContractor(body);
                    if (response != null && response.getResultAllBookingObject() != null && response.getResultAllBookingObject().getBookings() != null
                            && !response.getResultAllBookingObject().getBookings().isEmpty()) {
                        // The first returned booking is taken as the saved one; every returned
                        // booking is stored locally.
                        Booking booking = response.getResultAllBookingObject().getBookings().get(0);
                        Booking.saveBookings(response.getResultAllBookingObject().getBookings());
                        bookingNumber = booking.getBooking_num();
                        bookingId = "" + booking.getId();
                    }
                } else {
                    body.add("opcode", "5");
                    body.add("payment_method_id", "" + CustomerUtils.newBooking.getPayment_method_id());
                    NewBookingResponse response = RequestWrapper.saveBookingDataByCustomer(body);
                    // success equal to 1 is this path's success test; any other result leaves the
                    // number null and shows the error below.
                    if (response != null && response.getSuccess() == 1) {
                        bookingNumber = response.getBokNo();
                        bookingId = "" + response.getBooking_id();
                        // The forms page's answers go with the saved booking, as its customer.
                        MakeBookingActivity wizard = (MakeBookingActivity) getActivity();
                        // The forms page is found by its class's simple name in the adapter; its
                        // answers are skipped when the activity is gone or the page found is not a
                        // FormsFragment.
                        Fragment forms = wizard == null ? null : wizard.adapter.getFragment(wizard.getFragmentPosition(FormsFragment.class.getSimpleName()));
                        if (forms instanceof FormsFragment) {
                            ((FormsFragment) forms).saveAnswers(response.getBooking_id(), response.getCustomer_id(), response.getAccessToken());
                        }
                    }
                }
                final String number = bookingNumber;
                final String id = bookingId;
                // With no activity there is no UI thread to post to, so the result is not shown.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isConfirm = false;
                        pb_confirm.setVisibility(View.GONE);
                        tv_confirm.setEnabled(true);
                        // A non-null number means either path succeeded.
                        if (number != null) {
                            isBooked = true;
                            MakeBookingActivity.bokNo = number;
                            MakeBookingActivity.booking_id = id;
                            // onCompleteBooking is static, so sLastActivity is pointed at this
                            // wizard before it is called.
                            MainApplication.sLastActivity = (MakeBookingActivity) activity;
                            MakeBookingActivity.onCompleteBooking();
                        } else {
                            MsgWrapper.MsgWrongFromServer();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Editing a saved booking (isAddEdit 2 or 3): the booking is not saved here; the choices are
     * put on CustomerUtils.booking and the wizard ends with RESULT_OK for its caller to save.
     */
    public void prepareBookingObject(ProgressBar pb_confirm, TextView tv_confirm) {
        // Only the start and end are copied, and only when a time was picked.
        if (CustomerUtils.newBooking.getStartTime() > 0) {
            CustomerUtils.booking.setBooking_start(new Date(CustomerUtils.newBooking.getStartTime()));
            CustomerUtils.booking.setBooking_end(new Date(CustomerUtils.newBooking.getEndTime()));
        }
        if (getActivity() != null) {
            // RESULT_OK tells the caller to save the edited booking; finish closes the wizard.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Next leads to the complete page only once the booking is saved.
     */
    @Override
    public boolean onNextClick() {
        return isBooked;
    }

    @Override
    public void onNextClick(MakeBookingActivity makeBookingActivity) {
        // The activity moves on only after a successful save.
        makeBookingActivity.onNextClick(isBooked);
    }

    @Override
    public boolean onPrevClick() {
        // Back is refused while a save is running.
        return !isConfirm;
    }

    @Override
    public void onPrevClick(MakeBookingActivity makeBookingActivity) {
        makeBookingActivity.onPrevClick(!isConfirm);
    }
}
