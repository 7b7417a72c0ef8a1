/*
 * Maps the server's date-setting reply through Gson: the authrezed flag, a message with its type,
 * and the company's formats under the result key.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * The company's date and time formats.
 */
public class DateSettingResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * Gson builds this through DateTimeFormat's own constructor, so any format key the reply
     * leaves out keeps its default, such as dd/MM/yyyy. A reply without result leaves the field
     * null.
     */
    @SerializedName("result")
    private DateTimeFormat dateTimeFormat;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public DateTimeFormat getDateTimeFormat() {
        return dateTimeFormat;
    }
}
