/*
 * Shows the wizard's chosen services as text rows and, on Next, creates the customer's estimate at
 * the server at most once per booking. refresh must run first: it points Utils.newBooking at the
 * booking, registers this page as the activity's Next and Prev listener and fills the text.
 * onNextClick runs its checks in order (services present, no request running, edit mode, estimate
 * already made) and otherwise starts a background request. Because that request is asynchronous,
 * onNextClick returns false and the thread moves the wizard on itself when the server succeeds.
 */
package au.jallemex.customer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.newbooking.NewBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.customer.activity.GetQuoteActivity;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.interfaces.IOnPrevClickListener;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.snackbar.Snackbar;
import com.rsvp.app.R;

import okhttp3.FormBody;

/**
 * The first page of the booking wizard: the services chosen, with their hours and prices. Next
 * starts the booking at the server as the customer's estimate of these services
 * (create-estimate-by-customer) and keeps its id as the booking's estimate id, which every later
 * page sends.
 */
public class ConfirmServicesFragment extends Fragment implements IOnNextClickListener, IOnPrevClickListener {
    private TextView tv_services;
    /**
     * Set before the estimate thread starts and cleared when a response (or none) comes back, so
     * repeated Next taps send one request only.
     */
    private boolean isSaving = false;

    public static ConfirmServicesFragment newInstance(Context context) {
        return new ConfirmServicesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_confirm_services, container, false);
        tv_services = view.findViewById(R.id.tv_services);
        return view;
    }

    /**
     * Shows the services and takes over Next and Prev. The contractor's pages read the booking as
     * Utils.newBooking: both names point at the one booking of this wizard.
     */
    public void refresh() {
        Utils.newBooking = CustomerUtils.newBooking;
        if (MainApplication.sLastActivity instanceof MakeBookingActivity) {
            ((MakeBookingActivity) MainApplication.sLastActivity).setOnNextClickListener(this);
            ((MakeBookingActivity) MainApplication.sLastActivity).setOnPrevClickListener(this);
        }
        StringBuilder text = new StringBuilder();
        for (NewBookingServices service : CustomerUtils.newBookingServicesList) {
            // One row per service with its id, hours and subtotal, both numbers through
            // precision5; with two services the text is two lines, and trim drops the last
            // newline. An empty list gives empty text.
            text.append(getString(R.string.confirm_services_row, service.getServiceID(),
                    CustomerUtils.precision5.format(service.getEstimate_hours()), CustomerUtils.precision5.format(service.getSubTotal()))).append("\n");
        }
        // refresh can run before onCreateView has made the view; the booking and listeners are
        // still set then.
        if (tv_services != null) {
            tv_services.setText(text.toString().trim());
        }
    }

    @Override
    public boolean onNextClick() {
        if (CustomerUtils.newBookingServicesList.isEmpty()) {
            // Next stops here when no service is chosen, before any other check.
            Snackbar.make(tv_services, R.string.confirm_services_none, Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if (isSaving) {
            return false;
        }
        // When editing a saved booking no estimate is created; returning true lets the activity
        // move on at once.
        if (MakeBookingActivity.isAddEdit == 2 || MakeBookingActivity.isAddEdit == 3) {
            return true;
        }
        // An estimate made already (an unfinished quote, or this page's earlier Next) is the
        // booking the next pages fill in.
        if (!"0".equals(CustomerUtils.newBooking.getEstimate_id())) {
            return true;
        }
        isSaving = true;
        // Taken on the UI thread before the thread starts, because getActivity returns null once
        // the fragment is detached.
        final MakeBookingActivity activity = (MakeBookingActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The form comes from GetQuoteActivity for the current isAddEdit; the booking's
                // token is added only when it is non-empty.
                FormBody.Builder body = GetQuoteActivity.saveEstimate(MakeBookingActivity.isAddEdit);
                if (CustomerUtils.newBooking.getAccessToken() != null && !CustomerUtils.newBooking.getAccessToken().isEmpty()) {
                    body.add("access_token", CustomerUtils.newBooking.getAccessToken());
                }
                NewBookingResponse response = RequestWrapper.createEstimateByCustomer(body);
                // Cleared before the result is read, so a failed request lets the customer tap
                // Next again.
                isSaving = false;
                if (response != null && response.getType() == Utils.MessageType.success) {
                    // The new id makes the estimate check above pass on any later Next, so no
                    // second estimate is made.
                    CustomerUtils.newBooking.setEstimate_id(response.getBooking_id());
                    if (activity != null) {
                        activity.onNextClick(true);
                    }
                } else if (response != null) {
                    MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), response.getMsg());
                } else {
                    MsgWrapper.MsgWrongFromServer();
                }
            }
        }).start();
        // False keeps the activity on this page; the thread above advances it on success.
        return false;
    }

    @Override
    public void onNextClick(MakeBookingActivity makeBookingActivity) {
        // Advances only when the checks allowed it at once (edit mode or an existing estimate);
        // otherwise the thread does it.
        if (onNextClick()) {
            makeBookingActivity.onNextClick(true);
        }
    }

    @Override
    public boolean onPrevClick() {
        // Prev never moves the wizard from this page.
        return false;
    }

    @Override
    public void onPrevClick(MakeBookingActivity makeBookingActivity) {
    }
}
