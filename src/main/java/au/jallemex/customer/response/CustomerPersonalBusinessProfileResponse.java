package au.jallemex.customer.response;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.Customer;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * A reply of the server, read by Gson: the customer's profile.
 */
public class CustomerPersonalBusinessProfileResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("result")
    private Customer result;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public Customer getResult() {
        return result;
    }
}
