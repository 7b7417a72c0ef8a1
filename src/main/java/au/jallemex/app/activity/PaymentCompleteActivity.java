/*
 * Shows the result of a finished card payment for the booking whose id comes in extra
 * "booking_id": its number, the amount paid and the amount still owed, each prefixed with the
 * currency from Utils. The Done button just closes the screen.
 */
package au.jallemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;

/**
 * Shown after a card payment went through: the booking's paid amount and balance due as the
 * server returned them. Done closes it.
 */
public class PaymentCompleteActivity extends BaseActivity {
    TextView tvBookingNum, tvPaidAmount, tvBalanceDue, tvDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_complete);
        tvBookingNum = findViewById(R.id.tv_booking_num);
        tvPaidAmount = findViewById(R.id.tv_paid_amount);
        tvBalanceDue = findViewById(R.id.tv_balance_due);
        tvDone = findViewById(R.id.tv_done);

        // A missing extra gives id 0. When no stored booking matches, the texts keep their layout
        // values.
        Booking booking = Booking.getByID(getIntent().getIntExtra("booking_id", 0));
        if (booking != null) {
            tvBookingNum.setText(booking.getBooking_num());
            tvPaidAmount.setText(getString(R.string.paid_amount_value, Utils.setCurrency() + Utils.precision.format(booking.getPaid_amount())));
            // Balance due is the quote minus the paid amount, so a quote of 500 with 200 paid
            // shows 300.
            tvBalanceDue.setText(getString(R.string.balance_due_value, Utils.setCurrency() + Utils.precision.format(booking.getQoute() - booking.getPaid_amount())));
        }

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume, so the application's field points at this screen while it is in
        // front.
        MainApplication.sLastActivity = this;
    }
}
