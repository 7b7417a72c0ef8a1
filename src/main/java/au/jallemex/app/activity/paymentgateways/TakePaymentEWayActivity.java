package au.jallemex.app.activity.paymentgateways;

/**
 * A card payment through eWAY (extra "bookingID"). The eWAY SDK is not served here: the
 * card becomes a stand-in token that names no real card.
 */
public class TakePaymentEWayActivity extends TakePaymentCardActivity {

    @Override
    protected String getGatewayName() {
        return "eWAY";
    }

    @Override
    protected String tokenize(String cardNumber, String expiry, String cvc) {
        return standInToken("eway", cardNumber, expiry);
    }
}
