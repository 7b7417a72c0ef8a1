package au.jallemex.customer.response;

import au.jallemex.app.db.table.Booking;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A reply of the server, read by Gson: the customer's booking (its details) in result.result.
 */
public class CustomerGetBookingDetailsResponse {
    @SerializedName("authrezed")
    private int authrezed;
    @SerializedName("result")
    private ResultObject result;

    public int getAuthrezed() {
        return authrezed;
    }

    public ResultObject getResult() {
        return result;
    }

    public static class ResultObject {
        @SerializedName("result")
        private ArrayList<Booking> result;

        public ArrayList<Booking> getResult() {
            return result;
        }
    }
}
