/*
 * Gson model whose only top-level key is "result", an object with a success flag and the
 * attendance record's id.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of a check-in or check-out.
 */
public class BookingAttendanceResultResponse {
    @SerializedName("result")
    private ResultObject resultObject;

    public ResultObject getResultObject() {
        return resultObject;
    }

    public static class ResultObject {
        /**
         * Decoded by NumberToBooleanAdapter, so 1 or "1" gives true; null if absent.
         */
        @SerializedName("success")
        @JsonAdapter(NumberToBooleanAdapter.class)
        private Boolean success;
        /**
         * A numeric id also parses, because Gson reads a number token into a String field as its
         * text.
         */
        @SerializedName("booking_attendance_id")
        private String bookingAttendanceId;

        public Boolean getSuccess() {
            return success;
        }

        public String getBookingAttendanceId() {
            return bookingAttendanceId;
        }
    }
}
