/*
 * Holds the reply to a call-out fee request: Gson reads the authrezed flag through
 * NumberToBooleanAdapter and takes the fee from the "result" key.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class CallOutFeeResponse {
    /**
     * Boxed Boolean, so an absent key leaves null and getAuthrezed() can return null.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("result")
    private double callOutFee;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public void setAuthrezed(Boolean authrezed) {
        this.authrezed = authrezed;
    }

    public double getCallOutFee() {
        return callOutFee;
    }

    public void setCallOutFee(double callOutFee) {
        this.callOutFee = callOutFee;
    }
}
