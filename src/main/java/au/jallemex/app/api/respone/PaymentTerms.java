/*
 * Holds the payment terms reply: the authrezed flag, a type string and the terms themselves. Being
 * Serializable, it can be passed whole to code that takes Serializable values.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The company's payment terms: a text, or the address of a file ("text" or "file").
 */
public class PaymentTerms implements Serializable {
    /**
     * Converted by NumberToBooleanAdapter; null, not false, when the key is missing.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    /**
     * Kept as a raw string, so Gson does not check that it is one of the expected values.
     */
    @SerializedName("payment_terms_type")
    private String paymentTermsType;
    @SerializedName("payment_terms")
    private String paymentTerms;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getPaymentTermsType() {
        return paymentTermsType;
    }

    public String getPaymentTerms() {
        return paymentTerms;
    }
}
