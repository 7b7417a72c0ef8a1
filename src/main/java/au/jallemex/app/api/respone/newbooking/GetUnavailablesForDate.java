package au.jallemex.app.api.respone.newbooking;

import au.jallemex.app.Utils.Utils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * A reply of the server, read by Gson: the busy periods ("HH:mm") of one day and, when the
 * nearest free day was asked for, that day.
 */
public class GetUnavailablesForDate {
    @SerializedName("authrezed")
    private int authrezed;
    @SerializedName("type")
    private Utils.MessageType type;
    @SerializedName("msg")
    private String msg;
    @SerializedName("available_date")
    private Date availableDate;
    @SerializedName("result")
    private List<ResultObject> unavailablePeriods;

    public Utils.MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public Date getAvailableDate() {
        return availableDate;
    }

    public List<ResultObject> getUnavailablePeriods() {
        return unavailablePeriods;
    }

    public static class ResultObject {
        @SerializedName("start_time")
        private String startTime;
        @SerializedName("end_time")
        private String endTime;

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
