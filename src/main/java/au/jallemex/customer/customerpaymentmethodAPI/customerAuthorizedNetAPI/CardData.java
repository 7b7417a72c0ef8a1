/*
 * Holds the typed card fields for an encryption request. Number and expiry are fixed through the
 * Builder's constructor. CVV and holder name are optional Builder steps and stay null when
 * skipped; AcceptSDKApiClient refuses a null CVV. build returns the single instance the Builder
 * fills, so Builder calls made after build still change it.
 */
package au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI;

/**
 * The card as typed: number, expiry month and year, CVV and holder.
 */
public class CardData {
    /**
     * Package-private so AcceptSDKApiClient can read it; spaces are allowed and stripped there.
     */
    final String cardNumber;
    /**
     * Expected to be a numeric string, parsed with Integer.parseInt. Values outside 1 to 12 are
     * refused there.
     */
    final String expirationMonth;
    final String expirationYear;
    String cvvCode;
    String cardHolderName;

    private CardData(String cardNumber, String expirationMonth, String expirationYear) {
        this.cardNumber = cardNumber;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
    }

    public static class Builder {
        private final CardData cardData;

        public Builder(String cardNumber, String expirationMonth, String expirationYear) {
            cardData = new CardData(cardNumber, expirationMonth, expirationYear);
        }

        public Builder cvvCode(String cvvCode) {
            cardData.cvvCode = cvvCode;
            return this;
        }

        public Builder cardHolderName(String cardHolderName) {
            cardData.cardHolderName = cardHolderName;
            return this;
        }

        public CardData build() {
            return cardData;
        }
    }
}
