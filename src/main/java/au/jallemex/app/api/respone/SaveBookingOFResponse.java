package au.jallemex.app.api.respone;

import au.jallemex.app.db.table.Booking;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply of the booking save calls: whether it was saved, the saved (or the server's old) booking, and its service products.
 */
public class SaveBookingOFResponse {
    @SerializedName("IsSuccess")
    private boolean isSuccess;
    @SerializedName("Msg")
    private Result result;
    @SerializedName("service_products")
    private ArrayList<Result.ServiceProduct> service_products;

    public boolean isIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public ArrayList<Result.ServiceProduct> getService_products() {
        return service_products;
    }

    public void setService_products(ArrayList<Result.ServiceProduct> service_products) {
        this.service_products = service_products;
    }

    // "Msg" as sent, kept when the save was refused.
    private transient JSONObject msgObject;

    public JSONObject getMsgObject() {
        return msgObject;
    }

    public void setMsgObject(JSONObject msgObject) {
        this.msgObject = msgObject;
    }

    /**
     * The booking as the server holds it after the call.
     */
    public static class Result {
        @SerializedName("id")
        private int id;

        public int getId() {
            return id;
        }

        // The booking and its merged visits, as the server holds them now.
        @SerializedName("bookings")
        private ArrayList<Booking> bookings;

        public ArrayList<Booking> getBookings() {
            return bookings;
        }

        public static class ServiceProduct {
            @SerializedName("service_id")
            private int service_id;

            public int getService_id() {
                return service_id;
            }
        }
    }

    public Boolean getIsSuccess() {
        return isSuccess;
    }
}
