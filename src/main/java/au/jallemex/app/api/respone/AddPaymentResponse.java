/*
 * Gson model in two levels. The authorisation flag sits at the top, while the outcome type, its
 * text and the bookings object sit one level down under "result", with the bookings under a second
 * "result" inside that.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.Utils.Utils;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of adding a payment: the outcome and the bookings as they are now.
 */
public class AddPaymentResponse {
    @SerializedName("result")
    private ResultObject resultObject;

    public ResultObject getResultObject() {
        return resultObject;
    }

    public static class ResultObject {
        @SerializedName("type")
        private Utils.MessageType type;
        /**
         * This text arrives under "message", not "msg" as in the other replies.
         */
        @SerializedName("message")
        private String message;
        @SerializedName("result")
        private GetAllBookingResponse.ResultAllBookingObject resultAllBookingObject;

        public Utils.MessageType getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }

        public GetAllBookingResponse.ResultAllBookingObject getResultAllBookingObject() {
            return resultAllBookingObject;
        }
    }

    /**
     * Read by NumberToBooleanAdapter; null when the key is missing.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;

    public Boolean getAuthrezed() {
        return authrezed;
    }
}
