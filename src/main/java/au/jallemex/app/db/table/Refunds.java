/*
 * Holds one refund on an invoice as Gson reads it; NumberToBooleanAdapter turns its approval and
 * deletion flags from numbers into booleans. getUnapprovedRefundsByBookingID reaches the booking's
 * invoice through Invoice and returns its refunds that are neither approved nor deleted.
 */
package au.jallemex.app.db.table;

import java.util.List;
import java.util.ArrayList;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * One refund on an invoice.
 */
public class Refunds {
    @SerializedName("id")
    private int id;
    @SerializedName("amount")
    private double amount;
    @SerializedName("is_approved")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_approved;
    @SerializedName("is_deleted")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_deleted;

    public int getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }

    public boolean getIs_approved() {
        return is_approved;
    }

    public boolean getIs_deleted() {
        return is_deleted;
    }

    /**
     * The refunds on the booking's invoice that wait for the office's approval.
     */
    public static List<Refunds> getUnapprovedRefundsByBookingID(int bookingId) {
        List<Refunds> unapproved = new ArrayList<>();
        Invoice invoice = Invoice.getInvoiceByBookingID(bookingId);
        if (invoice != null && invoice.getRefunds() != null) {
            for (Refunds refund : invoice.getRefunds()) {
                // A deleted refund is left out even when unapproved. The list is empty, not null,
                // when there is no booking, invoice or refund list.
                if (!refund.getIs_approved() && !refund.getIs_deleted())
                    unapproved.add(refund);
            }
        }
        return unapproved;
    }
}
