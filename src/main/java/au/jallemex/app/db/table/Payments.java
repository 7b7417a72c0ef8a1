package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * A payment on an invoice; one not yet approved still counts against the balance due.
 */
public class Payments extends Table {
    @SerializedName("payment_id")
    private int id;
    @SerializedName("paid_amount")
    private double amount;
    @SerializedName("is_approved")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_approved;

    public double getAmount() {
        return amount;
    }

    public boolean getIs_approved() {
        return is_approved;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }
}
