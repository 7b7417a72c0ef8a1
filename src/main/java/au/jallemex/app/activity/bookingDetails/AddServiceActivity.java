/*
 * Picks one of the contractor's stored services and a quantity, and asks the server to add them to
 * a booking. The spinner is filled from the same list in the same order, so its selected position
 * indexes that list. save() posts the form on a new thread. On success, storeBooking() pulls the
 * updated booking into local storage before the UI thread finishes with the id. storeBooking() is
 * static, and the other booking-detail screens also call it after their own saves.
 */
package au.jallemex.app.activity.bookingDetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.api.respone.SaveBookingOFResponse;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.ContractorServices;

import java.util.List;

import okhttp3.FormBody;

/**
 * Adds one of the contractor's services to a booking (extra "bookingId"). The booking is stored
 * as the server then holds it, and the caller gets RESULT_OK with "bookingId".
 */
public class AddServiceActivity extends BaseActivity {
    private int bookingId;
    private Spinner sp_service;
    private EditText et_quantity;
    private TextView tv_save;
    private ProgressBar pb_save;
    /**
     * Kept so that a spinner position maps back to a service. It must keep the order used to fill
     * the adapter.
     */
    private List<ContractorServices> services;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service);
        bookingId = getIntent().getIntExtra("bookingId", 0);
        sp_service = findViewById(R.id.sp_service);
        et_quantity = findViewById(R.id.et_quantity);
        tv_save = findViewById(R.id.tv_save);
        pb_save = findViewById(R.id.pb_save);
        services = ContractorServices.getAll();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item);
        for (ContractorServices service : services)
            adapter.add(service.getService_name());
        sp_service.setAdapter(adapter);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored services there is nothing to pick, so the tap does nothing.
                if (services.isEmpty())
                    return;
                // The quantity goes as typed, only trimmed, with no check here. If the server
                // refuses it, its message is shown.
                save(services.get(sp_service.getSelectedItemPosition()), et_quantity.getText().toString().trim());
            }
        });
    }

    private void save(ContractorServices service, String quantity) {
        final FormBody.Builder builder = new FormBody.Builder()
                .add("action", "add")
                .add("booking_id", "" + bookingId)
                .add("service_id", "" + service.getId())
                .add("quantity", quantity);
        MsgWrapper.showRingProgress(pb_save, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SaveBookingOFResponse response = RequestWrapper.addEditDeleteBookingAndroid(builder);
                // The booking is fetched only after a successful save. This happens on the worker
                // thread because the request returns its result directly.
                if (response != null && response.isIsSuccess())
                    storeBooking(bookingId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MsgWrapper.dismissRingProgress(pb_save, tv_save);
                        // A null response just clears the ring and keeps the screen open.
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
     * Reads the booking from the server and stores it (runs on a worker thread).
     */
    public static void storeBooking(int bookingId) {
        // The booking is read by id. A null response, result or booking list leaves the stored
        // copy unchanged.
        GetAllBookingResponse bookings = RequestWrapper.getDataByID(Utils.DiscussionType.booking, bookingId);
        if (bookings != null && bookings.getResultAllBookingObject() != null && bookings.getResultAllBookingObject().getBookings() != null)
            Booking.saveBookings(bookings.getResultAllBookingObject().getBookings());
    }
}
