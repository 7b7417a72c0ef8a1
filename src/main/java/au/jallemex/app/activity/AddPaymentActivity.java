/*
 * Records a payment against a locally stored booking and posts it to the server. onCreate fills
 * bookingID and paymentTypes, and sendData reads both later. The spinner's positions match
 * paymentTypes because the name list is built from it in the same order. The request runs on a
 * worker thread, and only a success result stores the returned bookings and closes the screen with
 * RESULT_OK.
 */
package au.jallemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.PaymentType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.FormBody;

/**
 * Records a payment received another way (cash, transfer, ...) on the booking of extra bookingID.
 * On success the result carries "amount" and "paymentType", as the callers of request 11 read.
 */
public class AddPaymentActivity extends BaseActivity {
    Toolbar myToolbar;
    TextView taBack, tvSave;
    EditText edAmount, edDescription;
    Spinner spPaymentType;
    ProgressBar pbSave;
    /**
     * Taken from the "bookingID" extra. It is 0 when the extra is absent; then no booking is found
     * and the amount field starts empty.
     */
    int bookingID;
    /**
     * Loaded once in onCreate; entry i is the type shown at spinner position i.
     */
    List<PaymentType> paymentTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment);
        myToolbar = findViewById(R.id.my_toolbar);
        taBack = findViewById(R.id.ta_back);
        tvSave = findViewById(R.id.tv_save);
        edAmount = findViewById(R.id.ed_amount);
        edDescription = findViewById(R.id.ed_description);
        spPaymentType = findViewById(R.id.sp_payment_type);
        pbSave = findViewById(R.id.pb_save);
        setSupportActionBar(myToolbar);

        bookingID = getIntent().getIntExtra("bookingID", 0);
        Booking booking = Booking.getByID(bookingID);
        if (booking != null) {
            // Starts the field at the balance still owed, quote minus paid: a quote of 250 with
            // 100 paid gives 150, formatted with precision5.
            edAmount.setText(Utils.precision5.format(booking.getQoute() - booking.getPaid_amount()));
        }

        paymentTypes = PaymentType.getAll();
        List<String> names = new ArrayList<>();
        for (PaymentType paymentType : paymentTypes)
            names.add(paymentType.getName());
        spPaymentType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));

        taBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection nothing is sent and a no-internet message shows instead.
                if (MainApplication.isConnected)
                    sendData();
                else
                    MsgWrapper.MsgNoInternetConnection();
            }
        });
    }

    private void sendData() {
        // Commas are stripped so "1,250.00" is sent as "1250.00"; the text is otherwise sent as
        // typed.
        final String amount = edAmount.getText().toString().replace(",", "");
        final String description = edDescription.getText().toString();
        // Inputs are read here on the UI thread into finals the worker captures. With no stored
        // types there is no type, and 0 is sent as its id.
        final PaymentType paymentType = paymentTypes.isEmpty() ? null : paymentTypes.get(spPaymentType.getSelectedItemPosition());
        // Disabling Save keeps a second tap from posting the same payment again while the request
        // runs.
        tvSave.setEnabled(false);
        MsgWrapper.showRingProgress(pbSave, tvSave);
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("booking_id", "" + bookingID);
                builder.add("amount", amount);
                builder.add("payment_type_id", paymentType == null ? "0" : "" + paymentType.getId());
                builder.add("description", Utils.fixRequestObjects(description));
                builder.add("received_date", Utils.sdfDateTime24hours.format(Calendar.getInstance().getTime()));
                AddPaymentResponse response = RequestWrapper.postAddPayment(builder);
                MsgWrapper.dismissRingProgress(pbSave, tvSave);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Save is enabled again whatever the outcome, so a failed attempt can be
                        // retried.
                        tvSave.setEnabled(true);
                    }
                });
                // A missing response or result ends here with no message, and the screen stays
                // open.
                if (response == null || response.getResultObject() == null)
                    return;
                AddPaymentResponse.ResultObject result = response.getResultObject();
                if (result.getType() == Utils.MessageType.success) {
                    if (result.getResultAllBookingObject() != null && result.getResultAllBookingObject().getBookings() != null)
                        Booking.saveBookings(result.getResultAllBookingObject().getBookings());
                    Intent data = new Intent();
                    // The caller gets the cleaned amount text that was sent, and the type's name,
                    // or an empty string when there is no type.
                    data.putExtra("amount", amount);
                    data.putExtra("paymentType", paymentType == null ? "" : paymentType.getName());
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // Any non-success result shows the server's message and leaves the screen
                    // open.
                    MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), result.getMessage());
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as the last resumed activity in the application-wide static field.
        MainApplication.sLastActivity = this;
    }
}
