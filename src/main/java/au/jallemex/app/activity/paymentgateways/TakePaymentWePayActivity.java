package au.jallemex.app.activity.paymentgateways;

/**
 * A card payment through WePay (extra "bookingID"). The WePay SDK is not served here: the
 * card becomes a stand-in token that names no real card.
 */
public class TakePaymentWePayActivity extends TakePaymentCardActivity {

    @Override
    protected String getGatewayName() {
        return "WePay";
    }

    @Override
    protected String tokenize(String cardNumber, String expiry, String cvc) {
        return standInToken("wepay", cardNumber, expiry);
    }
}
