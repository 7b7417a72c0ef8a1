/*
 * Records a refund against a booking's invoice. The booking is read from the local store once in
 * onCreate, and the Save tap checks the typed amount against what the booking shows as paid. save
 * then posts the refund on a worker thread. The response is handled on the UI thread: a success
 * stores the returned bookings and closes with RESULT_OK, and any other result shows the server's
 * message.
 */
package au.jallemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.EditPaymentResponse;
import au.jallemex.app.db.table.Booking;

import java.util.Calendar;

import okhttp3.FormBody;

/**
 * Refunds part of what was paid on a booking's invoice (extras "bookingID", "invoiceID"). The
 * refund may not exceed what was paid; the booking is stored as the server returns it and the
 * caller gets RESULT_OK with "amount" and "paymentType".
 */
public class AddRefundActivity extends BaseActivity {
    /**
     * Loaded in onCreate; it is used both by the amount check and by save for the booking id.
     */
    private Booking booking;
    private EditText et_amount;
    private EditText et_description;
    private TextView tv_save;
    private ProgressBar pb_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_refund);
        booking = Booking.getByID(getIntent().getIntExtra("bookingID", 0));
        et_amount = findViewById(R.id.et_amount);
        et_description = findViewById(R.id.et_description);
        tv_save = findViewById(R.id.tv_save);
        pb_save = findViewById(R.id.pb_save);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double amount = Utils.ParseDouble(et_amount.getText().toString());
                // Accepts amounts above zero and up to the paid amount plus half a cent, so a
                // refund equal to the paid total passes despite floating-point error. With 100
                // paid, 100.004 passes, while 100.01, 0 and negatives are rejected.
                if (amount <= 0 || amount > booking.getPaid_amount() + 0.005) {
                    MsgWrapper.MsgShowValidationDialog(getString(R.string.refund_more_than_paid));
                    return;
                }
                save(amount);
            }
        });
    }

    private void save(final double amount) {
        // The form is built on the UI thread, so the views and intent are read before the worker
        // starts. The invoice id comes from the "invoiceID" extra, 0 when absent, and the amount
        // is the double's text, for example "50.0".
        final FormBody.Builder builder = new FormBody.Builder()
                .add("booking_id", "" + booking.getId())
                .add("invoice_id", "" + getIntent().getIntExtra("invoiceID", 0))
                .add("amount", "" + amount)
                .add("description", Utils.fixRequestObjects(et_description.getText().toString()))
                .add("refund_date", Utils.sdfDateTime24hours.format(Calendar.getInstance().getTime()));
        MsgWrapper.showRingProgress(pb_save, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final EditPaymentResponse response = RequestWrapper.postAddEditRefund(builder);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress ring is removed on every outcome; a missing response or
                        // type ends here with no message.
                        MsgWrapper.dismissRingProgress(pb_save, tv_save);
                        if (response == null || response.getType() == null)
                            return;
                        switch (response.getType()) {
                            case success:
                                if (response.getResultAllBookingObject() != null && response.getResultAllBookingObject().getBookings() != null)
                                    Booking.saveBookings(response.getResultAllBookingObject().getBookings());
                                Intent result = new Intent();
                                // The returned amount is reformatted with Utils.precision rather
                                // than sent as the double's text, and the type is the refund
                                // label.
                                result.putExtra("amount", Utils.precision.format(amount));
                                result.putExtra("paymentType", getString(R.string.refund));
                                setResult(RESULT_OK, result);
                                finish();
                                break;
                            default:
                                MsgWrapper.MsgShowValidationDialog(response.getMsg());
                                break;
                        }
                    }
                });
            }
        }).start();
    }
}
