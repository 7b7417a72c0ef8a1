package au.jallemex.app.db.table;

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
}
