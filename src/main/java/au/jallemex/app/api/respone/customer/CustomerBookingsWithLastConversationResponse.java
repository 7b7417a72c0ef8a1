/*
 * Reads one page of the customer's bookings that have a conversation. It holds the authrezed flag
 * and a list of rows, each giving a booking's id, number and address with the id, text, time,
 * sender id, role and name of its last message. Each row has setters, so the list can be changed
 * after parsing.
 */
package au.jallemex.app.api.respone.customer;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the customer's bookings that have a conversation, each with its last message.
 */
public class CustomerBookingsWithLastConversationResponse {
    /**
     * Converted by NumberToBooleanAdapter; as a Boolean it is null when the key is missing.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    /**
     * Null, not empty, when the reply has no result key.
     */
    @SerializedName("result")
    private ArrayList<CustomerBookingsWithLastConversationResultObject> result;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<CustomerBookingsWithLastConversationResultObject> getResult() {
        return result;
    }

    /**
     * One booking with the last message of its conversation.
     */
    public class CustomerBookingsWithLastConversationResultObject implements Serializable {
        /**
         * A plain int; 0 when the key is absent.
         */
        @SerializedName("booking_id")
        private int booking_id;
        /**
         * A String, separate from the numeric booking_id.
         */
        @SerializedName("booking_num")
        private String booking_num;
        @SerializedName("booking_address")
        private String booking_address;
        /**
         * A String here, unlike the int ids of the message sender.
         */
        @SerializedName("last_msg_id")
        private String last_msg_id;
        @SerializedName("last_msg")
        private String last_msg;
        /**
         * Kept as the server's text, with no date parsing done here.
         */
        @SerializedName("last_msg_time")
        private String last_msg_time;
        /**
         * Both sender fields are ints that read as 0 when missing.
         */
        @SerializedName("last_msg_user_id")
        private int last_msg_user_id;
        @SerializedName("last_msg_user_role")
        private int last_msg_user_role;
        /**
         * Null when the reply has no last_msg_sender_name.
         */
        @SerializedName("last_msg_sender_name")
        private String last_msg_sender_name;

        public int getBooking_id() {
            return booking_id;
        }

        public void setBooking_id(int booking_id) {
            this.booking_id = booking_id;
        }

        public String getBooking_num() {
            return booking_num;
        }

        public void setBooking_num(String booking_num) {
            this.booking_num = booking_num;
        }

        public String getBooking_address() {
            return booking_address;
        }

        public void setBooking_address(String booking_address) {
            this.booking_address = booking_address;
        }

        public void setLast_msg_id(String last_msg_id) {
            this.last_msg_id = last_msg_id;
        }

        public String getLast_msg() {
            return last_msg;
        }

        public void setLast_msg(String last_msg) {
            this.last_msg = last_msg;
        }

        public String getLast_msg_time() {
            return last_msg_time;
        }

        public void setLast_msg_time(String last_msg_time) {
            this.last_msg_time = last_msg_time;
        }

        public void setLast_msg_user_id(int last_msg_user_id) {
            this.last_msg_user_id = last_msg_user_id;
        }

        public void setLast_msg_user_role(int last_msg_user_role) {
            this.last_msg_user_role = last_msg_user_role;
        }

        public String getLast_msg_sender_name() {
            return last_msg_sender_name;
        }

        public void setLast_msg_sender_name(String last_msg_sender_name) {
            this.last_msg_sender_name = last_msg_sender_name;
        }
    }
}
