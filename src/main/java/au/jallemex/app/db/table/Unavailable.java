package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * A period in which the contractor is not available.
 */
public class Unavailable extends Table {
    @SerializedName("unavailable_event_id")
    private int unavailable_event_id;
    @SerializedName("title")
    private String title;
    @SerializedName("start_date")
    private Date startDate;
    @SerializedName("end_date")
    private Date endDate;
    @SerializedName("postcode")
    private String postcode;

    public int getUnavailable_event_id() {
        return unavailable_event_id;
    }

    public String getTitle() {
        return title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getPostcode() {
        return postcode;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(unavailable_event_id);
    }

    /**
     * Replaces the stored rows with the server's list.
     */
    public static void saveAll(List<Unavailable> rows) {
        deleteAll(Unavailable.class);
        for (Unavailable row : rows)
            row.save();
    }
}
