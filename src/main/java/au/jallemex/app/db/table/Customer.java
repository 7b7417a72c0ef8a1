package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A customer.
 */
public class Customer extends Table implements Serializable {
    @SerializedName("customer_id")
    private int customer_id;
    @SerializedName("display_name")
    private String display_name;
    @SerializedName("email1")
    private String email1;
    @SerializedName("customer_avatar")
    private String customer_avatar;
    @SerializedName("first_time_offer")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean first_time_offer;

    public int getCustomer_id() {
        return customer_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getEmail1() {
        return email1;
    }

    public String getCustomer_avatar() {
        return customer_avatar;
    }

    public boolean isFirst_time_offer() {
        return first_time_offer;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(customer_id);
    }

    public int getId() {
        return customer_id;
    }
}
