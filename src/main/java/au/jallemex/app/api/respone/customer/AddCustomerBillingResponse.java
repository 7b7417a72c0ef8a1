package au.jallemex.app.api.respone.customer;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A reply of the server, read by Gson: the card just saved for the customer.
 */
public class AddCustomerBillingResponse implements Serializable {
    @SerializedName("msg")
    private String msg;
    @SerializedName("result")
    private CustomerAddBillingInfoDataResponse result;

    public String getMsg() {
        return msg;
    }

    public CustomerAddBillingInfoDataResponse getResult() {
        return result;
    }
}
