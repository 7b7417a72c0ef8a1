/*
 * Pairs the merchant's API login id with its client key for AcceptSDKApiClient, which refuses a
 * request when either value is null. Only the static factory creates instances, and both fields
 * are final and package-private.
 */
package au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI;

/**
 * The merchant's API login id and public client key.
 */
public class ClientKeyBasedMerchantAuthentication {
    final String apiLoginId;
    final String clientKey;

    private ClientKeyBasedMerchantAuthentication(String apiLoginId, String clientKey) {
        this.apiLoginId = apiLoginId;
        this.clientKey = clientKey;
    }

    public static ClientKeyBasedMerchantAuthentication createMerchantAuthentication(String apiLoginId, String clientKey) {
        return new ClientKeyBasedMerchantAuthentication(apiLoginId, clientKey);
    }
}
