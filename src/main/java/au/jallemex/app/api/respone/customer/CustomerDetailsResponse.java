/*
 * Holds the reply with the signed-in customer's data. Gson fills each field from the JSON key
 * named in its annotation, and the getters return the fields unchanged.
 */
package au.jallemex.app.api.respone.customer;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.Customer;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in customer's details.
 */
public class CustomerDetailsResponse {
    /**
     * Boxed, so a reply without this key leaves null rather than false, and unboxing it unchecked
     * then throws.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    @SerializedName("result")
    private Customer customerObject;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public Customer getCustomerObject() {
        return customerObject;
    }
}
