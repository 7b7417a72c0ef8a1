/*
 * Holds the server's list of state names for a country, with the usual authorization flag, message
 * and message type.
 */
package au.jallemex.customer.response;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The states of a country, by name.
 */
public class CustomerStatesResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * The names sit under "states", not under "result" as in the other replies here.
     */
    @SerializedName("states")
    private List<String> states;

    /**
     * Null when the key is absent.
     */
    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public List<String> getStates() {
        return states;
    }
}
