package au.jallemex.app.api.respone.bookingDetails;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.GetAllBookingResponse;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of adding or changing a customer contact: the outcome and the bookings as they are now.
 */
public class AddEditCustomerContactResponse {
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
