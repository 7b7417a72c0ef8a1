package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * A notice to the customer ("arrived", "running late") that could not be sent while offline,
 * kept until it can be sent with inform-customer-contractor-location.
 */
public class SmsJobStatus extends Table {
    @SerializedName("booking_id")
    private int booking_id;
    @SerializedName("time")
    private Date time;
    @SerializedName("msg_type")
    private String msg_type;
    @SerializedName("is_base")
    private boolean is_base;
    @SerializedName("visit_id")
    private int visit_id;

    @Override
    protected String rowKey() {
        return booking_id + "-" + visit_id + "-" + msg_type;
    }

    public static void saveSmsJobStatus(int bookingId, Date time, String msgType, boolean isBase, int visitId) {
        SmsJobStatus row = new SmsJobStatus();
        row.booking_id = bookingId;
        row.time = time;
        row.msg_type = msgType;
        row.is_base = isBase;
        row.visit_id = visitId;
        row.save();
    }

    public static List<SmsJobStatus> getAll() {
        return all(SmsJobStatus.class);
    }
}
