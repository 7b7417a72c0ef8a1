package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A booking's invoice, with the payments made against it.
 */
public class Invoice extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("invoice_number")
    private String invoice_number;
    @SerializedName("payments")
    private ArrayList<Payments> payments;

    public String getInvoice_number() {
        return invoice_number;
    }

    public ArrayList<Payments> getPayments() {
        return payments;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }
}
