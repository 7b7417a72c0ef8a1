package au.jallemex.customer.response;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.Booking;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A reply of the server, read by Gson: the outcome of paying a booking's balance with the
 * default card, and the booking as it is now.
 */
public class CustomerPayNowResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    @SerializedName("type")
    private Utils.MessageType type;
    @SerializedName("msg")
    private String msg;
    @SerializedName("result")
    private ResultObject result;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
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
