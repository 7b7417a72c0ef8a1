package au.jallemex.app.activity.paymentgateways;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.db.table.Booking;

import java.util.Calendar;

import okhttp3.FormBody;

/**
 * A card payment on a booking (extra "bookingID") through a gateway whose SDK turns the card into
 * a token: the amount may not exceed the balance due; the payment is posted with the token and
 * the booking is stored as the server returns it. The caller gets RESULT_OK with "amount" and
 * "paymentType".
 */
public abstract class TakePaymentCardActivity extends BaseActivity {
    protected Booking booking;
    private EditText et_amount;
    private EditText et_card_number;
    private EditText et_expiry;
    private EditText et_cvc;
    private TextView tv_submit;
    private ProgressBar pb_submit;

    /**
     * The gateway's name, sent as the payment type.
     */
    protected abstract String getGatewayName();

    /**
     * Turns the card into the gateway's token through its SDK, then calls pay with what the
     * gateway returns, or declined with the gateway's reason.
     */
    protected abstract void tokenize(double amount, String cardNumber, String expiryMonth, String expiryYear, String cvc);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_payment_card);
        booking = Booking.getByID(getIntent().getIntExtra("bookingID", 0));
        ((TextView) findViewById(R.id.tv_title)).setText(getGatewayName());
        et_amount = findViewById(R.id.et_amount);
        et_card_number = findViewById(R.id.et_card_number);
        et_expiry = findViewById(R.id.et_expiry);
        et_cvc = findViewById(R.id.et_cvc);
        tv_submit = findViewById(R.id.tv_submit);
        pb_submit = findViewById(R.id.pb_submit);
        et_amount.setText(Utils.precision.format(getBalanceDue()));
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double amount = Utils.ParseDouble(et_amount.getText().toString());
                if (amount <= 0 || amount > getBalanceDue() + 0.005) {
                    MsgWrapper.MsgShowValidationDialog(getString(R.string.amount_more_than_balance));
                    return;
                }
                // MM/YY as typed: the month before the slash, the year after it.
                String[] expiry = et_expiry.getText().toString().trim().split("/", 2);
                MsgWrapper.showRingProgress(pb_submit, tv_submit);
                tokenize(amount, et_card_number.getText().toString().trim(), expiry[0], expiry.length > 1 ? expiry[1] : "", et_cvc.getText().toString().trim());
            }
        });
    }

    protected double getBalanceDue() {
        return booking == null ? 0 : booking.getQoute() - booking.getPaid_amount();
    }

    /**
     * The gateway refused the card: its message is shown and nothing is posted.
     */
    protected void declined(String message) {
        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
        MsgWrapper.MsgShowValidationDialog(message);
    }

    /**
     * Posts the payment with the gateway's token (and, for Authorize.Net, the descriptor of its
     * opaque data).
     */
    protected void pay(final double amount, final String token, final String descriptor) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder()
                        .add("received_date", Utils.sdfDateTime24hours.format(Calendar.getInstance().getTime()))
                        .add("amount", "" + amount)
                        .add("description", getGatewayName())
                        .add("booking_id", "" + booking.getId())
                        .add("gatewayToken", token);
                if (descriptor != null)
                    builder.add("gateway_autorize_descriptor", descriptor);
                final AddPaymentResponse response = RequestWrapper.postGateWayAddPayment(builder);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        if (response == null || response.getResultObject() == null || response.getResultObject().getType() == null)
                            return;
                        switch (response.getResultObject().getType()) {
                            case success:
                                if (response.getResultObject().getResultAllBookingObject() != null && response.getResultObject().getResultAllBookingObject().getBookings() != null)
                                    Booking.saveBookings(response.getResultObject().getResultAllBookingObject().getBookings());
                                Intent result = new Intent();
                                result.putExtra("amount", Utils.precision.format(amount));
                                result.putExtra("paymentType", getGatewayName());
                                setResult(RESULT_OK, result);
                                finish();
                                break;
                            default:
                                MsgWrapper.MsgShowValidationDialog(response.getResultObject().getMessage());
                                break;
                        }
                    }
                });
            }
        }).start();
    }
}
