package au.jallemex.customer.response;

/**
 * A reply of the server, read by Gson.
 */
public class CustomerDeleteCardResponse {
}
