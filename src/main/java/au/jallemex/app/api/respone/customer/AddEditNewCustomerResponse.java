package au.jallemex.app.api.respone.customer;

/**
 * A reply of the server, read by Gson.
 */
public class AddEditNewCustomerResponse {
}
