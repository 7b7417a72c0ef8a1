package au.jallemex.app.api.respone.bookingDetails;

import com.google.gson.annotations.SerializedName;

/**
 * What the contractor earns on a booking.
 */
public class BookingContractorPaymentResponse {
    @SerializedName("amount")
    private double amount;

    public double getAmount() {
        return amount;
    }
}
