/*
 * Holds a reply carrying a message, its type and a title, plus under result a
 * GetAllBookingResponse.ResultAllBookingObject. Gson fills each field by its key, and the getters
 * return them unchanged.
 */
package au.jallemex.app.api.respone.profile;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import au.jallemex.app.api.respone.GetAllBookingResponse;

/**
 * A reply of the server, read by Gson.
 */
public class MsgProfileResponse {
    /**
     * Boxed Boolean via NumberToBooleanAdapter; null when the reply omits authrezed.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    @SerializedName("title")
    private String title;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
    /**
     * result is read into the booking object type declared inside GetAllBookingResponse, so its
     * shape follows that class.
     */
    @SerializedName("result")
    private GetAllBookingResponse.ResultAllBookingObject resultAllBookingObject;

    public GetAllBookingResponse.ResultAllBookingObject getResultAllBookingObject() {
        return resultAllBookingObject;
    }
}
