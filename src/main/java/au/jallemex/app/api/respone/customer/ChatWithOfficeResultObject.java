package au.jallemex.app.api.respone.customer;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a customer's chat with the office.
 */
public class ChatWithOfficeResultObject {
    @SerializedName("id")
    private int id;
    @SerializedName("user_message")
    private String user_message;

    public int getId() {
        return id;
    }

    public String getUser_message() {
        return user_message;
    }
}
