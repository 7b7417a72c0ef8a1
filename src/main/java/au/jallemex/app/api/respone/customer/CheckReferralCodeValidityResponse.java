/*
 * Holds the reply to a promo code check: the authrezed flag, a message with its type, the discount
 * and a paid amount. Gson fills all the fields and the getters only return them.
 */
package au.jallemex.app.api.respone.customer;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * A reply of the server, read by Gson: whether a promo code holds for a total, and its discount.
 */
public class CheckReferralCodeValidityResponse {
    /**
     * A primitive boolean read through NumberToBooleanAdapter, so a missing key gives false rather
     * than null.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    @SerializedName("type")
    private Utils.MessageType type;
    @SerializedName("msg")
    private String msg;
    /**
     * Both figures are doubles; a missing key leaves each at 0.0. Nothing here computes one from
     * the other.
     */
    @SerializedName("referral_code_discount")
    private double referral_code_discount;
    @SerializedName("paid_amount")
    private double paid_amount;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public double getReferral_code_discount() {
        return referral_code_discount;
    }

    public double getPaid_amount() {
        return paid_amount;
    }
}
