package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Booking;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the contractor's bookings.
 */
public class GetAllBookingResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    @SerializedName("is_last_request")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_last_request;
    @SerializedName("result")
    private ResultAllBookingObject resultAllBookingObject;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public boolean getIs_last_request() {
        return is_last_request;
    }

    public ResultAllBookingObject getResultAllBookingObject() {
        return resultAllBookingObject;
    }

    public static class ResultAllBookingObject {
        @SerializedName("bookings")
        private ArrayList<Booking> bookings;
        @SerializedName("allowed_booking_status")
        private ArrayList<AllowedBookingStatus> allowedBookingStatus;

        public ArrayList<Booking> getBookings() {
            return bookings;
        }

        public ArrayList<AllowedBookingStatus> getAllowedBookingStatus() {
            return allowedBookingStatus;
        }
    }
}
