package au.jallemex.app.api.respone.newbooking;

/**
 * A reply of the server, read by Gson.
 */
public class SearchCustomerResponse {
}
