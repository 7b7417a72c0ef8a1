/*
 * Stores contractor payments of bookings as Table rows keyed by payment id. Static helpers save
 * one payment, and find or delete all payments of a booking by scanning every stored payment.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A payment of the contractor's share of a booking; kept per booking for use offline.
 */
public class BookingContractorPayment extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("booking_id")
    private int booking_id;
    @SerializedName("amount_paid")
    private double amount_paid;
    @SerializedName("contractor_invoice_status")
    private String contractor_invoice_status;

    public int getId() {
        return id;
    }

    public int getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(int booking_id) {
        this.booking_id = booking_id;
    }

    public double getAmount_paid() {
        return amount_paid;
    }

    public String getContractor_invoice_status() {
        return contractor_invoice_status;
    }

    @Override
    protected String rowKey() {
        // Keys by the payment id alone, so two payments with the same id give the same key even
        // when their bookings differ.
        return String.valueOf(id);
    }

    public static void save(BookingContractorPayment payment) {
        payment.save();
    }

    /**
     * Removes the stored payments of the booking.
     */
    public static void delete(int bookingId) {
        // Deletes from a fresh list built by getBookingContractorPayment, so removing rows never
        // changes the list being looped over; a booking with no payments is a no-op.
        for (BookingContractorPayment payment : getBookingContractorPayment(bookingId))
            payment.delete();
    }

    public static List<BookingContractorPayment> getBookingContractorPayment(int bookingId) {
        List<BookingContractorPayment> payments = new ArrayList<>();
        // Linear scan of every stored payment; the result is empty, never null, when none match.
        for (BookingContractorPayment payment : all(BookingContractorPayment.class)) {
            if (payment.booking_id == bookingId)
                payments.add(payment);
        }
        return payments;
    }
}
