/*
 * Collects card data and merchant credentials for an encryption request. Each
 * createTransactionObject call gives a fresh Builder, and build wraps whatever has been set into
 * an EncryptTransactionObject.
 */
package au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI;

import net.authorize.acceptsdk.datamodel.transaction.TransactionType;

/**
 * Builds the request of a transaction type; only encryption is made here.
 */
public class TransactionObject {

    public static Builder createTransactionObject(TransactionType type) {
        return new Builder();
    }

    public static class Builder {
        /**
         * Either field can be left unset, in which case it is passed on as null.
         */
        private CardData cardData;
        private ClientKeyBasedMerchantAuthentication merchantAuthentication;

        public Builder cardData(CardData cardData) {
            this.cardData = cardData;
            return this;
        }

        public Builder merchantAuthentication(ClientKeyBasedMerchantAuthentication merchantAuthentication) {
            this.merchantAuthentication = merchantAuthentication;
            return this;
        }

        /**
         * Each build makes a new object from the values set so far, so one builder can produce
         * several requests.
         */
        public EncryptTransactionObject build() {
            return new EncryptTransactionObject(cardData, merchantAuthentication);
        }
    }
}
