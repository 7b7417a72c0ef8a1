/*
 * Gson model of a discussion listing: the authorisation flag, the people taking part under
 * "conversation_users" and the messages under "result". The reply and both element types are
 * Serializable, so the whole reply can be written with Java serialization. Any new field must also
 * have a serializable type.
 */
package au.jallemex.app.api.respone;

import java.util.ArrayList;
import java.io.Serializable;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * A reply of the server, read by Gson.
 */
public class BookingDiscussionResponse implements Serializable {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;

    public Boolean getAuthrezed() {
        return authrezed;
    }
    @SerializedName("conversation_users")
    private ArrayList<ConversationUser> conversation_users;
    @SerializedName("result")
    private ArrayList<BookingDiscussionResultObject> result;

    public ArrayList<ConversationUser> getConversation_users() {
        return conversation_users;
    }

    /**
     * Holds top-level messages only; their replies sit inside each message.
     */
    public ArrayList<BookingDiscussionResultObject> getResult() {
        return result;
    }

    /**
     * A person taking part in the discussion.
     */
    public static class ConversationUser implements Serializable {
        @SerializedName("avatar")
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
