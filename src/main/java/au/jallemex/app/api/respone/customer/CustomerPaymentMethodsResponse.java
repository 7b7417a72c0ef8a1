/*
 * Holds the reply listing the customer's stored cards: Gson fills the list of
 * CustomerPaymentMethod items and the default id. The default comes only as an id, so finding its
 * card means matching it against each item's getId.
 */
package au.jallemex.app.api.respone.customer;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A reply of the server, read by Gson: the customer's payment methods and the id of the default.
 */
public class CustomerPaymentMethodsResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    @SerializedName("customer_payment_methods")
    private ArrayList<CustomerPaymentMethod> customer_payment_methods;
    @SerializedName("default_payment_method_id")
    private int default_payment_method_id;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<CustomerPaymentMethod> getCustomer_payment_methods() {
        return customer_payment_methods;
    }

    public int getDefault_payment_method_id() {
        return default_payment_method_id;
    }

    /**
     * Returns the same field as getAuthrezed; a missing key reads as false because the field is
     * primitive.
     */
    public boolean isAuthorized() {
        return authrezed;
    }
}
