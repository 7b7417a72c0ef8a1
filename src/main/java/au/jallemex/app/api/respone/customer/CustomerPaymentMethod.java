package au.jallemex.app.api.respone.customer;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A payment method the customer has stored (a card at the company's gateway), read by Gson.
 */
public class CustomerPaymentMethod implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("card_number")
    private String card_number;
    @SerializedName("is_deleted")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean isDeleted;
    private boolean is_default;

    public int getId() {
        return id;
    }

    public String getCard_number() {
        return card_number;
    }

    public boolean getIsDeleted() {
        return isDeleted != null && isDeleted;
    }

    public boolean isIs_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }
}
