package au.jallemex.customer.activity.customerpaymentgateways;

import au.jallemex.app.api.RequestWrapper;

/**
 * The company's PayPal payment page for a booking's invoice (extra "booking_id"), in a web view.
 */
public class CustomerPayInvoicePayPalActivity extends CustomerPayInvoiceWebViewActivity {

    @Override
    protected String paymentUrl() {
        return RequestWrapper.FULL_PATH_PAYMENT_PAYPALADD;
    }
}
