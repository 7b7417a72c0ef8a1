/*
 * Lets the user change the quantity of one service line on a booking. onCreate finds the line by
 * id in the stored booking and shows its name and current quantity. save() posts the new quantity
 * on a new thread. On success, AddServiceActivity.storeBooking() replaces the stored booking with
 * the server's copy before the UI thread returns the id. groupTax() is a separate static helper
 * that recomputes a booking's sub total locally.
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
import au.jallemex.app.db.table.BookingService;

import okhttp3.FormBody;

/**
 * Changes the quantity of one service of a booking (extras "bookingID", "bookingServiceID").
 * The booking is stored as the server then holds it, and the caller gets RESULT_OK with
 * "bookingId".
 */
public class EditServiceActivity extends BaseActivity {
    private int bookingId;
    private int bookingServiceId;
    private EditText et_quantity;
    private TextView tv_save;
    private ProgressBar pb_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_service);
        // The keys here are spelled "bookingID" and "bookingServiceID", unlike the ones the
        // sibling screens read.
        bookingId = getIntent().getIntExtra("bookingID", 0);
        bookingServiceId = getIntent().getIntExtra("bookingServiceID", 0);
        et_quantity = findViewById(R.id.et_quantity);
        tv_save = findViewById(R.id.tv_save);
        pb_save = findViewById(R.id.pb_save);
        Booking booking = Booking.getByID(bookingId);
        if (booking != null && booking.getBookingService() != null) {
            for (BookingService service : booking.getBookingService()) {
                // The loop doesn't stop at a match. If no line matches, the name and quantity keep
                // their layout values.
                if (service.getId() == bookingServiceId) {
                    ((TextView) findViewById(R.id.tv_service_name)).setText(service.getService_name());
                    et_quantity.setText(service.getQuantity());
                }
            }
        }
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity isn't checked here. An empty text is sent as an empty value, and
                // the server's reply decides the outcome.
                save(et_quantity.getText().toString().trim());
            }
        });
    }

    private void save(String quantity) {
        final FormBody.Builder builder = new FormBody.Builder()
                .add("action", "edit")
                .add("booking_id", "" + bookingId)
                .add("booking_service_id", "" + bookingServiceId)
                .add("quantity", quantity);
        MsgWrapper.showRingProgress(pb_save, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SaveBookingOFResponse response = RequestWrapper.addEditDeleteBookingAndroid(builder);
                // The stored booking is refreshed before the UI runnable, so a reload by the
                // returned id sees the new quantity.
                if (response != null && response.isIsSuccess())
                    AddServiceActivity.storeBooking(bookingId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MsgWrapper.dismissRingProgress(pb_save, tv_save);
                        // A null response only clears the ring. A refusal that has a message
                        // object shows its "message" field.
                        if (response == null)
                            return;
                        if (response.isIsSuccess()) {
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

    /**
     * Offline the server can't total the changed services: the booking's sub total becomes the
     * sum of its services' prices, stored with the booking.
     */
    public static void groupTax(Booking booking, int bookingId) {
        // The sum covers every service's price, so services priced 40 and 60.5 give a sub total of
        // 100.5. With no service list, the sub total is 0.
        double subTotal = 0;
        if (booking.getBookingService() != null) {
            for (BookingService service : booking.getBookingService())
                subTotal += service.getPrice();
        }
        // Only the sub total changes before the booking is saved locally.
        booking.setSub_total(subTotal);
        booking.save();
    }
}
