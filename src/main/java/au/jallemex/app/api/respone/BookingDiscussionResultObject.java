package au.jallemex.app.api.respone;

import java.io.Serializable;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * One message of a booking's discussion.
 */
public class BookingDiscussionResultObject implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("user_message")
    private String user_message;
    @SerializedName("notify_customer")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean notifyCustomer;

    public int getId() {
        return id;
    }

    public String getUser_message() {
        return user_message;
    }

    public boolean isNotifyCustomer() {
        return notifyCustomer;
    }

}
