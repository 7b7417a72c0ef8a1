/*
 * Adds to or edits a booking's job addresses, or edits the customer's billing address, and posts
 * the change to the server. onCreate reads the flags from the intent and prefills the three fields
 * from the stored booking. save() sends the fields with those flags, then refreshes the stored
 * booking from the server on a worker thread before returning to the UI thread. Only after that
 * does the success path read the booking again, tell the invoice screen through the shared
 * callback and finish with the id.
 */
package au.jallemex.app.activity.bookingDetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.SaveBookingOFResponse;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.interfaces.EditBookingCallBack;

import okhttp3.FormBody;

/**
 * Adds an address to a booking or changes one (extras "booking_id", "isJobAddress", "isAdd",
 * "position": the address changed). With "isJobAddress" false the customer's billing address is
 * changed instead. The booking is stored as the server then holds it and the screen that opened
 * this one gets its id back (result "bookingId"); the invoice screen is told (EditBookingCallBack).
 */
public class AddEditBookingAddressActivity extends BaseActivity {
    private int bookingId;
    private boolean isAdd;
    private boolean isJobAddress;
    /**
     * Index into the booking's address list. It is sent as it is, and is used for prefilling only
     * when it is below the list size.
     */
    private int position;
    private EditText et_street;
    private EditText et_suburb;
    private EditText et_postcode;
    private TextView tv_save;
    private ProgressBar pb_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_booking_address);
        bookingId = getIntent().getIntExtra("booking_id", 0);
        // Without extras the screen adds a job address, because isAdd and isJobAddress default to
        // true and position defaults to 0.
        isAdd = getIntent().getBooleanExtra("isAdd", true);
        isJobAddress = getIntent().getBooleanExtra("isJobAddress", true);
        position = getIntent().getIntExtra("position", 0);
        et_street = findViewById(R.id.et_street);
        et_suburb = findViewById(R.id.et_suburb);
        et_postcode = findViewById(R.id.et_postcode);
        tv_save = findViewById(R.id.tv_save);
        pb_save = findViewById(R.id.pb_save);
        Booking booking = Booking.getByID(bookingId);
        // The billing branch is checked first, so with isJobAddress false the customer's address
        // is shown whatever isAdd says.
        if (!isJobAddress && booking != null && booking.getCustomer() != null) {
            Customer customer = booking.getCustomer();
            // A street number is joined with a space, so "12" and "High St" show as "12 High St".
            // Without a number, only the street address shows.
            et_street.setText((customer.getStreet_number() == null ? "" : customer.getStreet_number() + " ") + customer.getStreet_address());
            et_suburb.setText(customer.getSuburb());
            et_postcode.setText(customer.getPostcode());
        } else if (!isAdd && booking != null && booking.getAddresses() != null && position < booking.getAddresses().size()) {
            BookingAddress address = booking.getAddresses().get(position);
            et_street.setText(address.getStreet_address());
            et_suburb.setText(address.getSuburb());
            et_postcode.setText(address.getPostcode());
        }
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The flags travel as "add" or "edit" and "1" or "0", and the three fields are trimmed
        // before sending.
        final FormBody.Builder builder = new FormBody.Builder()
                .add("booking_id", "" + bookingId)
                .add("action", isAdd ? "add" : "edit")
                .add("is_job_address", isJobAddress ? "1" : "0")
                .add("position", "" + position)
                .add("street_address", et_street.getText().toString().trim())
                .add("suburb", et_suburb.getText().toString().trim())
                .add("postcode", et_postcode.getText().toString().trim());
        MsgWrapper.showRingProgress(pb_save, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SaveBookingOFResponse response = RequestWrapper.saveEditedDeletedAddressBookingAndroid(builder);
                // Refreshing here, before the UI runnable, is what lets Booking.getByID on the UI
                // thread see the address the server just saved.
                if (response != null && response.isIsSuccess())
                    AddServiceActivity.storeBooking(bookingId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MsgWrapper.dismissRingProgress(pb_save, tv_save);
                        // A null response only clears the ring and leaves the screen open. A
                        // failure shows the server's "message" field.
                        if (response == null)
                            return;
                        if (response.isIsSuccess()) {
                            EditBookingCallBack.getInstance().onSuccessEditAddress(Booking.getByID(bookingId));
                            setResult(RESULT_OK, new Intent().putExtra("bookingId", bookingId));
                            finish();
                        } else if (response.getMsgObject() != null) {
                            MsgWrapper.MsgShowValidationDialog(response.getMsgObject().optString("message"));
                        }
                    }
                });
            }
        }).start();
    }
}
