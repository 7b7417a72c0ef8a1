package au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI;

/**
 * Why a card could not be turned into opaque data.
 */
public class CustomerErrorTransactionResponse {
    private final String message;

    public CustomerErrorTransactionResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
