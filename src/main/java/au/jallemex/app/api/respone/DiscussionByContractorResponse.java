/*
 * Lists the contractor's conversations under result, each read into a Conversation, next to the
 * authrezed flag. Keys are fixed by SerializedName, so Java fields can be renamed safely but the
 * annotation strings must match the server.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A reply of the server, read by Gson.
 */
public class DiscussionByContractorResponse {
    /**
     * This is a primitive boolean, unlike the Boolean flags of most replies here, so a reply
     * without authrezed reads as false, never null.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    /**
     * Null when the reply has no result key; an empty JSON array gives an empty list instead.
     */
    @SerializedName("result")
    private ArrayList<Conversation> result;

    public boolean isAuthrezed() {
        return authrezed;
    }

    public ArrayList<Conversation> getResult() {
        return result;
    }

    /**
     * One of the contractor's conversations: with the office (type "contractor"), or a booking's,
     * invoice's or complaint's discussion, with its last message.
     */
    public static class Conversation {
        @SerializedName("type")
        private String type;
        /**
         * An int, so a missing or null type_id reads as 0.
         */
        @SerializedName("type_id")
        private int type_id;
        @SerializedName("title")
        private String title;
        @SerializedName("last_msg")
        private String last_msg;
        @SerializedName("last_msg_sender_name")
        private String last_msg_sender_name;

        public String getType() {
            return type;
        }

        public int getType_id() {
            return type_id;
        }

        public String getTitle() {
            return title;
        }

        public String getLast_msg() {
            return last_msg;
        }

        public String getLast_msg_sender_name() {
            return last_msg_sender_name;
        }
    }
}
