package au.jallemex.app.api.respone;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One selectable value of a customer property.
 */
public class CustomerProperitiesValues implements Serializable {
    @SerializedName("value_id")
    private int value_id;
    @SerializedName("value")
    private String value;
    // The customer's own property value id, matched against a booking's selected value ids.
    @SerializedName("customer_property_id")
    private int customer_property_id;
    // The property this value belongs to and whether the booking uses it; set by the screen.
    private int property_id;
    private boolean checked;

    public String getValue() {
        return value;
    }

    public int getCustomer_property_id() {
        return customer_property_id;
    }

    public int getProperty_id() {
        return property_id;
    }

    public void setProperty_id(int property_id) {
        this.property_id = property_id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
