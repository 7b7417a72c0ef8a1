/*
 * Holds the reply of a customer search: Gson fills the result list with Customer rows and the
 * message fields, and the getters return them as read.
 */
package au.jallemex.app.api.respone.newbooking;

/**
 * A reply of the server, read by Gson.
 */
public class SearchCustomerResponse {

    /**
     * Kept as a raw int with no adapter, so it is 0 when the key is absent.
     */
    @com.google.gson.annotations.SerializedName("authrezed")
    private int authrezed;
    @com.google.gson.annotations.SerializedName("type")
    private au.jallemex.app.Utils.Utils.MessageType type;
    @com.google.gson.annotations.SerializedName("msg")
    private String msg;
    @com.google.gson.annotations.SerializedName("result")
    private java.util.ArrayList<au.jallemex.app.db.table.Customer> result;

    public int getAuthrezed() {
        return authrezed;
    }

    public au.jallemex.app.Utils.Utils.MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public java.util.ArrayList<au.jallemex.app.db.table.Customer> getResult() {
        return result;
    }
}
