package au.jallemex.app.api.respone.customer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A reply of the server, read by Gson.
 */
public class ChatWithOfficeResponse {
    @SerializedName("result")
    private ArrayList<ChatWithOfficeResultObject> result;

    public ArrayList<ChatWithOfficeResultObject> getResult() {
        return result;
    }
}
