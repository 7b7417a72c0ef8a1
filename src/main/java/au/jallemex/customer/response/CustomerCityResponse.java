/*
 * Holds the server's reply to a lookup of the city at a point: an authorization flag, a message
 * with its type, and the matched city as one City object, the same shape
 * CustomerSearchCitiesResponse lists.
 */
package au.jallemex.customer.response;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * The city, with its state, that the server finds at a pair of coordinates.
 */
public class CustomerCityResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * Here "result" is a single object, not a list.
     */
    @SerializedName("result")
    private CustomerSearchCitiesResponse.City cities;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public CustomerSearchCitiesResponse.City getCities() {
        return cities;
    }
}
