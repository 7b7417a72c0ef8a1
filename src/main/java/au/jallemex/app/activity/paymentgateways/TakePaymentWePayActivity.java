/*
 * Pays by card through WePay. tokenize fills a PaymentInfo with the booking customer's first name,
 * last name and email, the gateway name and the typed card. It hands this to the WePay SDK,
 * configured with the user's public API key. The SDK calls back with either a token, which goes to
 * pay, or an error, whose description goes to declined.
 */
package au.jallemex.app.activity.paymentgateways;

import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Customer;

import com.wepay.android.TokenizationHandler;
import com.wepay.android.WePay;
import com.wepay.android.enums.PaymentMethod;
import com.wepay.android.models.Config;
import com.wepay.android.models.Error;
import com.wepay.android.models.PaymentInfo;
import com.wepay.android.models.PaymentToken;

/**
 * A card payment through WePay (extra "bookingID"): the WePay SDK tokenizes the card for the
 * company's account; its token is posted.
 */
public class TakePaymentWePayActivity extends TakePaymentCardActivity {

    @Override
    protected String getGatewayName() {
        return "WePay";
    }

    @Override
    protected void tokenize(final double amount, String cardNumber, String expiryMonth, String expiryYear, String cvc) {
        // The customer comes from the booking that the base onCreate loaded.
        Customer customer = booking.getCustomer();
        PaymentInfo paymentInfo = new PaymentInfo(customer.getFirst_name1(), customer.getLast_name1(), customer.getEmail1(),
                getGatewayName(), null, null, PaymentMethod.MANUAL, cardNumber, cvc, expiryMonth, expiryYear, false);
        new WePay(new Config(this, MainApplication.getLoginUser().getPublicAPIKey(), "production")).tokenize(paymentInfo, new TokenizationHandler() {
            @Override
            public void onSuccess(PaymentInfo paymentInfo, PaymentToken paymentToken) {
                // WePay's token id is posted, with no descriptor.
                pay(amount, paymentToken.getTokenId(), null);
            }

            @Override
            public void onError(PaymentInfo paymentInfo, Error error) {
                declined(error.getErrorDescription());
            }
        });
    }
}
