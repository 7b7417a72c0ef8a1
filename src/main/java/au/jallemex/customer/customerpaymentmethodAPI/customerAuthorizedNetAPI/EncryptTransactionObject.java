package au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI;

/**
 * A request to turn a card into opaque data, for one merchant.
 */
public class EncryptTransactionObject {
    final CardData cardData;
    final ClientKeyBasedMerchantAuthentication merchantAuthentication;

    EncryptTransactionObject(CardData cardData, ClientKeyBasedMerchantAuthentication merchantAuthentication) {
        this.cardData = cardData;
        this.merchantAuthentication = merchantAuthentication;
    }
}
