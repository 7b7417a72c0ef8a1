package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * A reply of the server, read by Gson.
 */
public class MsgTypeResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;

    public boolean isAuthrezed() {
        return authrezed;
    }

    @SerializedName("type")
    private Utils.MessageType type;

    public Utils.MessageType getType() {
        return type;
    }
}
