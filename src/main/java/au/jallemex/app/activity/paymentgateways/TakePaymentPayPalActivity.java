package au.jallemex.app.activity.paymentgateways;

import au.jallemex.app.api.RequestWrapper;

/**
 * A payment through PayPal's page for the booking (extra "bookingID").
 */
public class TakePaymentPayPalActivity extends TakePaymentWebViewActivity {

    @Override
    protected String getPaymentUrl() {
        return RequestWrapper.FULL_PATH_PAYMENT_PAYPALADD;
    }
}
