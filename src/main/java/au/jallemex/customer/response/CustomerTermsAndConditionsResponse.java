package au.jallemex.customer.response;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * A reply of the server, read by Gson: the company's payment terms and conditions (HTML text).
 */
public class CustomerTermsAndConditionsResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    @SerializedName("result")
    private String result;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public String getResult() {
        return result;
    }
}
