/*
 * Reads the contractor earnings reply: a top-level amount, a message type, and under result a
 * ContractorShare. That object holds the share figure and the BookingContractorPayment records.
 * ContractorShare is a static nested class, so Gson can build it without an outer instance.
 */
package au.jallemex.app.api.respone.bookingDetails;

import java.util.ArrayList;
import au.jallemex.app.db.table.BookingContractorPayment;
import au.jallemex.app.Utils.Utils;
import com.google.gson.annotations.SerializedName;

/**
 * What the contractor earns on a booking.
 */
public class BookingContractorPaymentResponse {
    /**
     * A top-level figure, separate from contractor_share inside result. Nothing here relates the
     * two, and a missing key leaves it at 0.0.
     */
    @SerializedName("amount")
    private double amount;

    public double getAmount() {
        return amount;
    }
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * The JSON key result lands in contractorShare; it is null when absent.
     */
    @SerializedName("result")
    private ContractorShare contractorShare;

    public Utils.MessageType getType() {
        return type;
    }

    public ContractorShare getContractorShare() {
        return contractorShare;
    }

    /**
     * The contractor's share of the booking and what was paid of it.
     */
    public static class ContractorShare {
        @SerializedName("contractor_share")
        private double contractor_share;
        /**
         * Null, not empty, when the reply has no contractor_payments key.
         */
        @SerializedName("contractor_payments")
        private ArrayList<BookingContractorPayment> contractor_payments;

        public double getContractor_share() {
            return contractor_share;
        }

        public ArrayList<BookingContractorPayment> getContractor_payments() {
            return contractor_payments;
        }
    }
}
