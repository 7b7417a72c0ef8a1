/*
 * Gson maps the server's reply about the company's business setup into this object: an authorised
 * flag, a message and its type, the business type string, and the business addresses. The JSON
 * "result" value is an object that wraps the "business_address" array, which is why the addresses
 * sit in a nested class.
 */
package au.jallemex.customer.response;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.BusinessAddress;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The company's business type (mobile, fixed or both) and its business addresses.
 */
public class CompanyBusinessAddress {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    @SerializedName("business_type")
    private String business_type;
    /**
     * The "result" key holds an object, not a list, so the addresses are reached through
     * getBusiness_addressObject().getBusiness_address().
     */
    @SerializedName("result")
    private BusinessAddressObject business_addressObject;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public String getBusiness_type() {
        return business_type;
    }

    public BusinessAddressObject getBusiness_addressObject() {
        return business_addressObject;
    }

    public static class BusinessAddressObject {
        @SerializedName("business_address")
        private List<BusinessAddress> business_address;

        public List<BusinessAddress> getBusiness_address() {
            return business_address;
        }
    }
}
