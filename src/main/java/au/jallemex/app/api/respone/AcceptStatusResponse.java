/*
 * Gson model of a reply with an authorisation flag, a message type and text, and the full bookings
 * object under "result".
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * A reply of the server, read by Gson.
 */
public class AcceptStatusResponse {
    /**
     * Decoded by NumberToBooleanAdapter; a missing or null key leaves it null, so unboxing it to
     * boolean without a check throws NullPointerException.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    @SerializedName("type")
    private Utils.MessageType type;
    @SerializedName("msg")
    private String msg;
    @SerializedName("result")
    private GetAllBookingResponse.ResultAllBookingObject resultAllBookingObject;

    public Utils.MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public GetAllBookingResponse.ResultAllBookingObject getResultAllBookingObject() {
        return resultAllBookingObject;
    }
}
