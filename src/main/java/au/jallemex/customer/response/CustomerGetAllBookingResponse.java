/*
 * Carries one reply of the bookings list: an authorization flag, a last-page flag, and the Booking
 * rows under result.bookings, nested one level so the JSON's "result" object maps onto Result.
 */
package au.jallemex.customer.response;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.Booking;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of the customer's bookings of one kind (new, in progress or past).
 */
public class CustomerGetAllBookingResponse {
    /**
     * Boxed, so it stays null, not false, when the key is missing.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("is_last_request")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean isLastRequest;
    @SerializedName("result")
    private Result result;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        /**
         * Null if "result" has no "bookings" key.
         */
        @SerializedName("bookings")
        private ArrayList<Booking> bookings;

        public ArrayList<Booking> getBookings() {
            return bookings;
        }
    }
}
