package au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI;

import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;

/**
 * The outcome of turning a card into Authorize.Net opaque data.
 */
public interface EncryptTransactionCallback {
    void onErrorReceived(CustomerErrorTransactionResponse error);

    void onEncryptionFinished(EncryptTransactionResponse response);
}
