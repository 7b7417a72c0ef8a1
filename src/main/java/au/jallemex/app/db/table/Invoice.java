package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * A booking's invoice, as the booking details give it: number, dates, payments and refunds.
 */
public class Invoice {
    @SerializedName("id")
    private int id;
    @SerializedName("invoice_number")
    private String invoice_number;
    @SerializedName("created")
    private Date created;
    // Days from the invoice's creation until it is due.
    @SerializedName("due_date")
    private int due_date;
    @SerializedName("payments")
    private ArrayList<Payments> payments;
    @SerializedName("refunds")
    private ArrayList<Refunds> refunds;

    public int getId() {
        return id;
    }

    public String getInvoice_number() {
        return invoice_number;
    }

    public Date getCreated() {
        return created;
    }

    public int getDue_date() {
        return due_date;
    }

    public ArrayList<Payments> getPayments() {
        return payments;
    }

    public ArrayList<Refunds> getRefunds() {
        return refunds;
    }
}
