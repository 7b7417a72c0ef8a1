/*
 * Card payment screen for the Authorize.Net gateway. tokenize() uses the Accept SDK client, with
 * the logged-in user's API login id and public key, to turn the card into an opaque data value and
 * descriptor. It passes these on to the inherited pay(), or passes the error message to
 * declined().
 */
package au.jallemex.app.activity.paymentgateways;

import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.AcceptSDKApiClient;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.CardData;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.ClientKeyBasedMerchantAuthentication;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.CustomerErrorTransactionResponse;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.EncryptTransactionCallback;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.TransactionObject;

import net.authorize.acceptsdk.datamodel.transaction.TransactionType;
import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;

/**
 * A card payment through Authorize.Net (extra "bookingID"): Accept turns the card into opaque
 * data for the company's merchant; its value is posted with its descriptor.
 */
public class TakePaymentAuthorizeNetActivity extends TakePaymentCardActivity {

    @Override
    protected String getGatewayName() {
        return "Authorize.Net";
    }

    @Override
    protected void tokenize(final double amount, String cardNumber, String expiryMonth, String expiryYear, String cvc) {
        // The card number, expiry and CVV go into the SDK's card object, and this method passes
        // them nowhere else.
        CardData cardData = new CardData.Builder(cardNumber, expiryMonth, expiryYear).cvvCode(cvc).build();
        ClientKeyBasedMerchantAuthentication merchantAuthentication = ClientKeyBasedMerchantAuthentication.createMerchantAuthentication(
                MainApplication.getLoginUser().getApiLoginId(), MainApplication.getLoginUser().getPublicAPIKey());
        // Requests go to the production environment with a 4000 ms connection timeout.
        AcceptSDKApiClient apiClient = new AcceptSDKApiClient.Builder(this, AcceptSDKApiClient.Environment.PRODUCTION).connectionTimeout(4000).build();
        apiClient.getTokenWithRequest(TransactionObject.createTransactionObject(TransactionType.SDK_TRANSACTION_ENCRYPTION)
                .cardData(cardData).merchantAuthentication(merchantAuthentication).build(), new EncryptTransactionCallback() {
            @Override
            public void onEncryptionFinished(EncryptTransactionResponse response) {
                // The amount is declared final so that this callback can pass it on with the
                // token's value and descriptor.
                pay(amount, response.getDataValue(), response.getDataDescriptor());
            }

            @Override
            public void onErrorReceived(CustomerErrorTransactionResponse error) {
                // A failed encryption reaches declined() with the SDK's message, and pay() isn't
                // called.
                declined(error.getMessage());
            }
        });
    }
}
