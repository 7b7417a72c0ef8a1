/*
 * Holds one custom field of a customer as Gson reads it from the server: the attribute's id and
 * name, and the list of values given for it. It is Serializable and, unlike the Table subclasses,
 * has no row key or storage methods of its own.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A custom field the company defines for its fieldworkers, with the values one fieldworker gave.
 */
public class CustomerCustomField implements Serializable {
    @SerializedName("attribute_id")
    private int attribute_id;
    @SerializedName("attribute_name")
    private String attribute_name;
    @SerializedName("values")
    private ArrayList<String> customerCustomFieldValues;

    public CustomerCustomField(int attribute_id, String attribute_name, ArrayList<String> customerCustomFieldValues) {
        this.attribute_id = attribute_id;
        this.attribute_name = attribute_name;
        this.customerCustomFieldValues = customerCustomFieldValues;
    }

    public int getAttribute_id() {
        return attribute_id;
    }

    public String getAttribute_name() {
        return attribute_name;
    }

    /**
     * Returns the held list itself, so a caller's edits change this object's values; it is null
     * when the JSON had no values.
     */
    public ArrayList<String> getCustomerCustomFieldValues() {
        return customerCustomFieldValues;
    }

    public void setCustomerCustomFieldValues(ArrayList<String> customerCustomFieldValues) {
        this.customerCustomFieldValues = customerCustomFieldValues;
    }
}
