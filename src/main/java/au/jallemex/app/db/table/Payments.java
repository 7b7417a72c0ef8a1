package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * One payment on an invoice.
 */
public class Payments {
    @SerializedName("payment_id")
    private int id;
    @SerializedName("amount")
    private double amount;
    @SerializedName("is_approved")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_approved;

    public int getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }

    public boolean getIs_approved() {
        return is_approved;
    }
}
