/*
 * Holds the reply that lists the dates of a repeated booking: a status value, a message with its
 * type, and two parallel lists of start and end dates. Gson fills every field and the getters only
 * read them.
 */
package au.jallemex.app.api.respone;

/**
 * A reply of the server, read by Gson.
 */
public class RepeatedBookingDatesResponse {

    /**
     * A plain int read by Gson with no adapter, unlike the Boolean flags in most replies here, so
     * a missing key leaves it at 0.
     */
    @com.google.gson.annotations.SerializedName("authrezed")
    private int authrezed;
    @com.google.gson.annotations.SerializedName("type")
    private au.jallemex.app.Utils.Utils.MessageType type;
    @com.google.gson.annotations.SerializedName("msg")
    private String msg;
    /**
     * Each entry is parsed by the Gson instance's Date handling, so the JSON values must match the
     * form it accepts. Nothing here pairs the start list with the end list or checks that their
     * sizes match.
     */
    @com.google.gson.annotations.SerializedName("customized_start")
    private java.util.ArrayList<java.util.Date> customized_start;
    @com.google.gson.annotations.SerializedName("customized_end")
    private java.util.ArrayList<java.util.Date> customized_end;

    public int getAuthrezed() {
        return authrezed;
    }

    public au.jallemex.app.Utils.Utils.MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public java.util.ArrayList<java.util.Date> getCustomized_start() {
        return customized_start;
    }

    public java.util.ArrayList<java.util.Date> getCustomized_end() {
        return customized_end;
    }
}
