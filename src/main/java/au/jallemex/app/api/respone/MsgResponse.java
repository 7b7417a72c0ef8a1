/*
 * Reads the authrezed flag, a typed message and, where the server adds them, full_numbers and the
 * SMS text with its formatted mobile number.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A reply that carries only the server's message.
 */
public class MsgResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * Null when the reply has no full_numbers key; each element is kept as a plain string.
     */
    @SerializedName("full_numbers")
    private ArrayList<String> full_numbers;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public ArrayList<String> getFull_numbers() {
        return full_numbers;
    }

    // The text for the contractor to send the customer, when the server could not.
    @SerializedName("sms")
    private String sms;
    /**
     * Read independently of sms, so either one can be null while the other is filled.
     */
    @SerializedName("mobile1_formatted")
    private String mobile1_formatted;

    public String getSms() {
        return sms;
    }

    public String getMobile1_formatted() {
        return mobile1_formatted;
    }
}
