package au.jallemex.app.api.respone.customer;

/**
 * A reply of the server, read by Gson.
 */
public class CustomerPaymentMethodsResponse {

    @com.google.gson.annotations.SerializedName("authrezed")
    private int authrezed;
    @com.google.gson.annotations.SerializedName("customer_payment_methods")
    private java.util.ArrayList<au.jallemex.app.api.respone.customer.CustomerPaymentMethod> customer_payment_methods;
    @com.google.gson.annotations.SerializedName("default_payment_method_id")
    private int default_payment_method_id;

    public int getAuthrezed() {
        return authrezed;
    }

    public java.util.ArrayList<au.jallemex.app.api.respone.customer.CustomerPaymentMethod> getCustomer_payment_methods() {
        return customer_payment_methods;
    }

    public int getDefault_payment_method_id() {
        return default_payment_method_id;
    }

    public boolean isAuthorized() {
        return authrezed == 1;
    }
}
