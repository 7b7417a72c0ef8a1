/*
 * Reads the authrezed flag, a typed message and the flags under result as a name-to-number map.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The company's feature flags, by name.
 */
public class GetFlagsResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * For result {"x":1}, flags.get("x") is 1, but get("y") is null, and unboxing that null
     * throws.
     */
    @SerializedName("result")
    private Map<String, Integer> flags;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public Map<String, Integer> getFlags() {
        return flags;
    }
}
