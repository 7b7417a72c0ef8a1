/*
 * Describes one customer property read by Gson: its id, name, a mandatory flag read through
 * NumberToBooleanAdapter, and its list of CustomerProperitiesValues. getValues() replaces a
 * missing list with an empty one, so callers can iterate without a null check.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerProperities implements Serializable {

    @SerializedName("property_id")
    private int property_id;
    @SerializedName("mandatory")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean mandatory;

    @SerializedName("property_name")
    private String property_name;

    @SerializedName("values")
    private ArrayList<CustomerProperitiesValues> values;

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public int getProperty_id() {
        return property_id;
    }

    public void setProperty_id(int property_id) {
        this.property_id = property_id;
    }

    public String getProperty_name() {
        return property_name;
    }

    public void setProperty_name(String property_name) {
        this.property_name = property_name;
    }

    public ArrayList<CustomerProperitiesValues> getValues() {
        // The empty list is stored in the field, so repeated calls return one instance and items
        // added to it stay on this object; setValues(null) brings back the null case.
        if (values == null) {
            values = new ArrayList<>();
        }
        return values;
    }

    public void setValues(ArrayList<CustomerProperitiesValues> values) {
        this.values = values;
    }
}
