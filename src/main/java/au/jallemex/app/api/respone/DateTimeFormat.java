package au.jallemex.app.api.respone;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The company's date and time formats and time zone. A new instance holds the app's defaults.
 */
public class DateTimeFormat implements Serializable {
    @SerializedName("date_format")
    private String date_format = "dd/MM/yyyy";
    @SerializedName("time_format")
    private String time_format = "hh:mm a";
    @SerializedName("time_zone")
    private String time_zone = "Australia/Sydney";

    public String getDate_format() {
        return date_format;
    }

    public String getTime_format() {
        return time_format;
    }

    public String getTime_zone() {
        return time_zone;
    }
}
