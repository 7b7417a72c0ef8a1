package au.jallemex.app.api.respone.customer;

/**
 * A reply of the server, read by Gson.
 */
public class AddEditNewCustomerResponse {

    @com.google.gson.annotations.SerializedName("customer_id")
    private int customerId;

    public int getCustomerId() {
        return customerId;
    }
}
