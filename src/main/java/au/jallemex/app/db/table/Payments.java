package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A payment on an invoice; it comes with the booking's invoice. A payment waiting for the office's
 * approval is not yet in the booking's paid amount.
 */
public class Payments {
    @SerializedName("payment_id")
    private int id;
    @SerializedName("amount")
    private double amount;
    @SerializedName("is_approved")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_approved;

    public double getAmount() {
        return amount;
    }

    public static List<Payments> getUnapprovedPaymentsByBookingID(int bookingId) {
        List<Payments> list = new ArrayList<>();
        Invoice invoice = Invoice.getInvoiceByBookingID(bookingId);
        if (invoice != null && invoice.getPayments() != null) {
            for (Payments payment : invoice.getPayments()) {
                if (!payment.is_approved)
                    list.add(payment);
            }
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public boolean getIs_approved() {
        return is_approved;
    }

}
