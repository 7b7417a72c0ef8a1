/*
 * Gson fills each field from the JSON key named in its annotation, and every getter returns a
 * field unchanged, with getMsg and getMessage both reading msg.
 */
package au.jallemex.app.api.respone.newbooking;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the calls that create a booking or an estimate.
 */
public class NewBookingResponse {
    /**
     * Boxed, so a reply without authrezed leaves null, while the int fields below default to 0
     * when absent.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    @SerializedName("booking_id")
    private int booking_id;
    @SerializedName("accessToken")
    private String accessToken;
    @SerializedName("customer_id")
    private int customer_id;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public int getBooking_id() {
        return booking_id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public String getMessage() {
        return msg;
    }

    /**
     * success stays a raw int and bokNo a string; unlike authrezed, no adapter converts them.
     */
    @com.google.gson.annotations.SerializedName("success")
    private int success;
    @com.google.gson.annotations.SerializedName("bokNo")
    private String bokNo;

    public int getSuccess() {
        return success;
    }

    public String getBokNo() {
        return bokNo;
    }
}
