package au.jallemex.customer.response;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * A reply of the server, read by Gson: the customer's own referral code, which other customers
 * enter as a promo code.
 */
public class CustomerGetReferralCodeResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    @SerializedName("referral_code")
    private String referral_code;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public String getReferral_code() {
        return referral_code;
    }
}
