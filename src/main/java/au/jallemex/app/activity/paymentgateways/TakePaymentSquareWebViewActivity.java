package au.jallemex.app.activity.paymentgateways;

import au.jallemex.app.api.RequestWrapper;

/**
 * A card payment on Square's payment page for the booking (extra "bookingID").
 */
public class TakePaymentSquareWebViewActivity extends TakePaymentWebViewActivity {

    @Override
    protected String getPaymentUrl() {
        return RequestWrapper.FULL_PATH_PAYMENT_SQUAREPAY;
    }
}
