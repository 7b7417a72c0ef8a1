/*
 * Holds the reply to posting a chat message: the authrezed flag, a message type, and the stored
 * entry read as a ChatWithOfficeResultObject.
 */
package au.jallemex.app.api.respone.customer;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * A reply of the server, read by Gson.
 */
public class AddChatWithOfficeResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * The JSON object discussion is read with the same shape as each chat message, and is null if
     * the key is absent.
     */
    @SerializedName("discussion")
    private ChatWithOfficeResultObject discussion;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public ChatWithOfficeResultObject getDiscussion() {
        return discussion;
    }
}
