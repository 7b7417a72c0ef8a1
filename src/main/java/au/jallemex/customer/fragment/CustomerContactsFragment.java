/*
 * Collects contact details and, on Next, validates them, copies them onto CustomerUtils.newBooking
 * and, for a new booking, sends them with the chosen address on a background thread. Unlike other
 * pages, this one moves the activity itself: onNextClick calls activity.onNextClick(true) after
 * the save (or directly when editing) and always returns false, and onPrevClick calls
 * activity.onPrevClick(true) unless a save runs. refresh must run to register the listeners and
 * fill empty fields from the booking.
 */
package au.jallemex.customer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.newbooking.NewBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.interfaces.IOnPrevClickListener;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

import okhttp3.FormBody;

/**
 * The contacts page of the booking wizard: the name, mobile and email of the person to contact.
 * Next saves them at the server (opcode 3) together with the address the location page chose, and
 * moves on itself, or shows the server's reason when it refuses them; Prev steps back itself (the
 * activity moves neither way from this page).
 */
public class CustomerContactsFragment extends Fragment implements IOnNextClickListener, IOnPrevClickListener {
    /**
     * True while the contacts are being saved; back waits for it.
     */
    public boolean isSaving = false;
    /**
     * Null until onCreateView; onNextClick reads them without a check, so it needs the view to
     * exist.
     */
    private EditText ed_first_name, ed_last_name, ed_mobile, ed_email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_contacts, container, false);
        ed_first_name = view.findViewById(R.id.ed_first_name);
        ed_last_name = view.findViewById(R.id.ed_last_name);
        ed_mobile = view.findViewById(R.id.ed_mobile);
        ed_email = view.findViewById(R.id.ed_email);
        return view;
    }

    public void refresh() {
        // The customer's details may change here: the home fetches them again.
        CustomerUtils.newBooking.setArriveContactFragment(true);
        if (MainApplication.sLastActivity instanceof MakeBookingActivity) {
            ((MakeBookingActivity) MainApplication.sLastActivity).setOnNextClickListener(this);
            ((MakeBookingActivity) MainApplication.sLastActivity).setOnPrevClickListener(this);
        }
        // Fields are filled only while the first name is empty, so text the customer typed is not
        // overwritten when the page is shown again.
        if (ed_first_name != null && ed_first_name.getText().length() == 0) {
            ed_first_name.setText(CustomerUtils.newBooking.getFirstName());
            ed_last_name.setText(CustomerUtils.newBooking.getLastName());
            ed_mobile.setText(CustomerUtils.newBooking.getMobile1());
            ed_email.setText(CustomerUtils.newBooking.getEmail1());
        }
    }

    @Override
    public boolean onNextClick() {
        if (isSaving) {
            return false;
        }
        boolean valid = true;
        // First name and mobile are required, the last name is optional and the email must pass
        // isValidEmail; all three checks run so every bad field shows its error at once.
        if (ed_first_name.getText().toString().trim().isEmpty()) {
            ed_first_name.setError(getString(R.string.contacts_required));
            valid = false;
        }
        if (ed_mobile.getText().toString().trim().isEmpty()) {
            ed_mobile.setError(getString(R.string.contacts_required));
            valid = false;
        }
        if (!CustomerUtils.isValidEmail(ed_email.getText().toString().trim())) {
            ed_email.setError(getString(R.string.invalid_email_address));
            valid = false;
        }
        if (!valid) {
            return false;
        }
        CustomerUtils.newBooking.setFirstName(ed_first_name.getText().toString().trim());
        CustomerUtils.newBooking.setLastName(ed_last_name.getText().toString().trim());
        CustomerUtils.newBooking.setMobile1(ed_mobile.getText().toString().trim());
        CustomerUtils.newBooking.setEmail1(ed_email.getText().toString().trim());
        // When editing, the contacts stay on the booking only and no request is sent; the activity
        // is moved here, so false stops a second move.
        if (MakeBookingActivity.isAddEdit == 2 || MakeBookingActivity.isAddEdit == 3) {
            ((MakeBookingActivity) getActivity()).onNextClick(true);
            return false;
        }
        isSaving = true;
        // Taken on the UI thread, since getActivity returns null after the fragment is detached.
        final MakeBookingActivity activity = (MakeBookingActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder body = new FormBody.Builder();
                body.add("opcode", "3");
                body.add("booking_id", CustomerUtils.newBooking.getEstimate_id());
                body.add("first_name", CustomerUtils.newBooking.getFirstName());
                body.add("last_name", CustomerUtils.newBooking.getLastName());
                body.add("mobile", CustomerUtils.newBooking.getMobile1());
                body.add("email", CustomerUtils.newBooking.getEmail1());
                // The address the location page chose: its primary address when it made a list,
                // otherwise the booking's own address fields.
                BookingAddress address = CustomerUtils.newBooking.getBookingAddresses() != null && !CustomerUtils.newBooking.getBookingAddresses().isEmpty()
                        ? CustomerUtils.newBooking.getBookingAddresses().get(0) : null;
                // value turns a missing field into an empty string, so every address field is sent
                // even when unset.
                body.add("unit_lot_number", value(address != null ? address.getUnit_lot_number() : CustomerUtils.newBooking.getBookingUnitNumber()));
                body.add("street_number", value(address != null ? address.getStreet_number() : CustomerUtils.newBooking.getBookingStreetNumber()));
                body.add("street_address", value(address != null ? address.getStreet_address() : CustomerUtils.newBooking.getBookingStreetName()));
                body.add("suburb", value(address != null ? address.getSuburb() : CustomerUtils.newBooking.getBookingSubUrb()));
                body.add("postcode", value(address != null ? address.getPostcode() : CustomerUtils.newBooking.getBookingPostCode()));
                body.add("state", value(address != null ? address.getState() : CustomerUtils.newBooking.getBookingState()));
                // The city id is a number and is sent as its decimal text.
                body.add("city_id", "" + (address != null ? address.getCity_id() : CustomerUtils.newBooking.getBookingCityId()));
                NewBookingResponse response = RequestWrapper.saveBookingDataByCustomer(body);
                // Cleared before the result is read, so a refused save lets the customer retry.
                isSaving = false;
                if (response != null && response.getSuccess() == 1) {
                    // The booking's customer (a guest is one from here on): the payment page
                    // fetches and adds methods with this token.
                    if (response.getAccessToken() != null && !response.getAccessToken().equalsIgnoreCase("")) {
                        CustomerUtils.newBooking.setAccessToken(response.getAccessToken());
                        CustomerUtils.newBooking.setCustomer_id(response.getCustomer_id());
                    }
                    if (activity != null) {
                        activity.onNextClick(true);
                    }
                } else if (response != null && response.getMsg() != null && !response.getMsg().isEmpty()) {
                    MsgWrapper.MsgshowErrorDialog(MainApplication.getContext().getString(R.string.Error), response.getMsg());
                } else {
                    MsgWrapper.MsgWrongFromServer();
                }
            }
        }).start();
        // Always false: the thread moves the wizard on success.
        return false;
    }

    /**
     * Null becomes an empty string; any other text is returned as it is.
     */
    private static String value(String text) {
        return text == null ? "" : text;
    }

    @Override
    public void onNextClick(MakeBookingActivity makeBookingActivity) {
        // The result is ignored because onNextClick moves the activity itself.
        onNextClick();
    }

    @Override
    public boolean onPrevClick() {
        // Back is ignored while a save runs; false stops the caller moving the wizard a second
        // time.
        if (!isSaving && getActivity() instanceof MakeBookingActivity) {
            ((MakeBookingActivity) getActivity()).onPrevClick(true);
        }
        return false;
    }

    @Override
    public void onPrevClick(MakeBookingActivity makeBookingActivity) {
        onPrevClick();
    }
}
