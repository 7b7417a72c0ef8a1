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
     * The gateway's token for the card, or null when it declines the card.
     */
    protected abstract String tokenize(String cardNumber, String expiry, String cvc);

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
                String token = tokenize(et_card_number.getText().toString().trim(), et_expiry.getText().toString().trim(), et_cvc.getText().toString().trim());
                if (token == null) {
                    MsgWrapper.MsgShowValidationDialog(getString(R.string.card_declined));
                    return;
                }
                pay(amount, token);
            }
        });
    }

    protected double getBalanceDue() {
        return booking == null ? 0 : booking.getQoute() - booking.getPaid_amount();
    }

    private void pay(final double amount, final String token) {
        MsgWrapper.showRingProgress(pb_submit, tv_submit);
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder()
                        .add("received_date", Utils.sdfDateTime24hours.format(Calendar.getInstance().getTime()))
                        .add("amount", "" + amount)
                        .add("description", getGatewayName())
                        .add("booking_id", "" + booking.getId())
                        .add("gatewayToken", token);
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

    /**
     * The token the gateway stand-ins give: it names the gateway and the card's last digits only.
     * An empty card number or an expired (or unreadable MM/YY) date is declined.
     */
    protected String standInToken(String prefix, String cardNumber, String expiry) {
        if (cardNumber.length() < 4 || !expiry.matches("\\d{2}/\\d{2}"))
            return null;
        int month = Integer.parseInt(expiry.substring(0, 2));
        int year = 2000 + Integer.parseInt(expiry.substring(3));
        Calendar now = Calendar.getInstance();
        if (month < 1 || month > 12 || year < now.get(Calendar.YEAR) || (year == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1))
            return null;
        return prefix + "_" + cardNumber.substring(cardNumber.length() - 4);
    }
}
