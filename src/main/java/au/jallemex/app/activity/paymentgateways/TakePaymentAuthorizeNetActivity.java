package au.jallemex.app.activity.paymentgateways;

/**
 * A card payment through Authorize.Net (extra "bookingID"). The Authorize.Net SDK is not served here: the
 * card becomes a stand-in token that names no real card.
 */
public class TakePaymentAuthorizeNetActivity extends TakePaymentCardActivity {

    @Override
    protected String getGatewayName() {
        return "Authorize.Net";
    }

    @Override
    protected String tokenize(String cardNumber, String expiry, String cvc) {
        return standInToken("authnet", cardNumber, expiry);
    }
}
