/*
 * Holds a booking's invoice as Gson reads it, with its payments, refunds, type and merge link. It
 * is not a Table row and is found only through the stored bookings. Lookups by booking id or
 * invoice id go through Booking, whose invoice getter returns a single Invoice.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * A booking's invoice; it comes with its booking from the server and is stored with it.
 */
public class Invoice {
    @SerializedName("id")
    private int id;
    @SerializedName("booking_id")
    private int booking_id;
    @SerializedName("payments")
    private ArrayList<Payments> payments;

    public int getId() {
        return id;
    }

    public ArrayList<Payments> getPayments() {
        return payments;
    }

    public static Invoice getInvoiceByBookingID(int bookingId) {
        Booking booking = Booking.getByID(bookingId);
        // Null when no booking is stored under the id, or when that booking has no invoice.
        return booking == null ? null : booking.getInvoices();
    }
    @SerializedName("invoice_number")
    private String invoice_number;
    @SerializedName("created")
    private Date created;
    // Days from the invoice's creation until it is due.
    @SerializedName("due_date")
    private int due_date;
    @SerializedName("refunds")
    private ArrayList<Refunds> refunds;

    public String getInvoice_number() {
        return invoice_number;
    }

    public Date getCreated() {
        return created;
    }

    public int getDue_date() {
        return due_date;
    }

    public ArrayList<Refunds> getRefunds() {
        return refunds;
    }

    public Booking getBooking() {
        // Looks the booking up again on each call, so it returns null once that booking is no
        // longer stored.
        return Booking.getByID(booking_id);
    }

    /**
     * The invoice with this id among the stored bookings' invoices.
     */
    public static Invoice getInvoiceByID(int id) {
        // Parses every stored booking and returns the first whose invoice has this id, or null.
        // The cost grows with the number of stored bookings.
        for (Booking booking : Booking.getAll())
            if (booking.getInvoices() != null && booking.getInvoices().id == id)
                return booking.getInvoices();
        return null;
    }

    public enum InvoiceType {
        /**
         * The JSON value "void" maps to _void, because void is a reserved word in Java.
         */
        open, closed, overdue, draft, @SerializedName("void") _void
    }

    @SerializedName("invoice_type")
    private InvoiceType invoice_type;
    // The invoice this one was merged into (0: none).
    @SerializedName("merged_invoice_id")
    private int merged_invoice_id;
    @SerializedName("merged_invoice_num")
    private String merged_invoice_num;

    public InvoiceType getInvoice_type() {
        return invoice_type;
    }

    public void setInvoice_number(String invoice_number) {
        this.invoice_number = invoice_number;
    }

    public int getMerged_invoice_id() {
        return merged_invoice_id;
    }

    public String getMerged_invoice_num() {
        return merged_invoice_num;
    }
}
