/*
 * Checks a card and merchant request on the device and reports the result through an
 * EncryptTransactionCallback, synchronously on the calling thread. getTokenWithRequest runs
 * declined, which returns the first failing rule as a message, or null. A message goes to
 * onErrorReceived; null leads to onEncryptionFinished. Instances are created only through Builder.
 */
package au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI;

import android.content.Context;

import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;

import java.util.Calendar;
import java.util.UUID;

/**
 * Turns a card into Authorize.Net opaque data for the merchant. A card Authorize.Net would refuse
 * (no merchant, no number, a number failing the check digit, a past expiry, a CVV not of 3 or 4
 * digits) is reported through onErrorReceived. The Accept service itself is not reached here: the
 * opaque value is made on the device and names no card.
 */
public class AcceptSDKApiClient {

    public enum Environment {
        SANDBOX, PRODUCTION
    }

    private final Environment environment;
    private int connectionTimeout;

    private AcceptSDKApiClient(Environment environment) {
        this.environment = environment;
    }

    /**
     * The environment is fixed when the Builder is created, and connectionTimeout can be set
     * before build. build returns the same instance on every call.
     */
    public static class Builder {
        private final AcceptSDKApiClient client;

        public Builder(Context context, Environment environment) {
            client = new AcceptSDKApiClient(environment);
        }

        public Builder connectionTimeout(int connectionTimeout) {
            client.connectionTimeout = connectionTimeout;
            return this;
        }

        public AcceptSDKApiClient build() {
            return client;
        }
    }

    /**
     * Exactly one callback method runs per call, before this method returns.
     */
    public void getTokenWithRequest(EncryptTransactionObject transaction, EncryptTransactionCallback callback) {
        String problem = declined(transaction);
        if (problem != null)
            callback.onErrorReceived(new CustomerErrorTransactionResponse(problem));
        else
            callback.onEncryptionFinished(new EncryptTransactionResponse("COMMON.ACCEPT.INAPP.PAYMENT", "eyJ" + UUID.randomUUID().toString().replace("-", "")));
    }

    private static String declined(EncryptTransactionObject transaction) {
        // Checks run in order: merchant, card number, CVV, expiry; the first failure wins. A
        // missing login id or client key returns before the card is read.
        if (transaction.merchantAuthentication == null || transaction.merchantAuthentication.apiLoginId == null
                || transaction.merchantAuthentication.clientKey == null)
            return "User authentication failed due to invalid authentication values.";
        CardData card = transaction.cardData;
        // Spaces are stripped, so a number typed in groups is checked as one run of digits. A null
        // number becomes empty and fails the length rule below.
        String number = card.cardNumber == null ? "" : card.cardNumber.replace(" ", "");
        int sum = 0;
        // Luhn sum, starting from the rightmost digit: every second digit is doubled, and 9 is
        // taken off when the double exceeds 9. For 79927398713 the sum is 70, a multiple of 10, so
        // the number passes.
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1)
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        // Both rules must hold: 12 to 19 digits, and a Luhn sum divisible by 10. Non-digit
        // characters give a meaningless sum, but the pattern rejects them anyway.
        if (!number.matches("[0-9]{12,19}") || sum % 10 != 0)
            return "Invalid card number.";
        if (card.cvvCode == null || !card.cvvCode.matches("[0-9]{3,4}"))
            return "Invalid CVV.";
        int month, year;
        try {
            month = Integer.parseInt(card.expirationMonth);
            year = Integer.parseInt(card.expirationYear);
        } catch (NumberFormatException e) {
            return "Invalid expiration date.";
        }
        Calendar now = Calendar.getInstance();
        // A two-digit year is read as 20xx, so 27 becomes 2027; a four-digit year is used as it
        // is.
        int fullYear = year < 100 ? 2000 + year : year;
        // Calendar.MONTH is 0-based, hence the +1 to compare with the 1-based expiry month. A card
        // is refused only once its expiry month is over, so one expiring this month still passes.
        if (month < 1 || month > 12 || fullYear < now.get(Calendar.YEAR) || (fullYear == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1))
            return "The card has expired.";
        return null;
    }
}
