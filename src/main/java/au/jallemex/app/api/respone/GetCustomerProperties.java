/*
 * Reads a success flag and the customer's properties under result.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A reply of the server, read by Gson.
 */
public class GetCustomerProperties {
    /**
     * Uses the success key, not authrezed, in a primitive boolean, so a reply without it reads as
     * false.
     */
    @SerializedName("success")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean success;
    @SerializedName("result")
    private ArrayList<CustomerProperities> customerProperities;

    public boolean isSuccess() {
        return success;
    }

    public ArrayList<CustomerProperities> getCustomerProperities() {
        return customerProperities;
    }
}
