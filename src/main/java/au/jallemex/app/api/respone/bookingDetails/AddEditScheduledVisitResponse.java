/*
 * Holds the reply to adding or editing a scheduled visit: the authrezed flag, a message with its
 * type, and the resulting booking. The booking reuses the same shape as the all-bookings reply.
 */
package au.jallemex.app.api.respone.bookingDetails;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.api.respone.GetAllBookingResponse;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * A reply of the server, read by Gson.
 */
public class AddEditScheduledVisitResponse {
    /**
     * A primitive boolean, unlike the Boolean in most replies, so a missing key reads as false
     * instead of null.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;

    public boolean isAuthrezed() {
        return authrezed;
    }

    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * The JSON key result lands in booking, typed as GetAllBookingResponse.ResultAllBookingObject.
     */
    @SerializedName("result")
    private GetAllBookingResponse.ResultAllBookingObject booking;

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public GetAllBookingResponse.ResultAllBookingObject getBooking() {
        return booking;
    }
}
