package au.jallemex.app.api.respone.customer;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A reply of the server, read by Gson: a page of the customer's payments.
 */
public class CustomerPaymentsResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("result")
    private ArrayList<CustomerPayment> result;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<CustomerPayment> getResult() {
        return result;
    }
}
