package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

/**
 * A service (and its clone number) done on a visit day.
 */
public class BookingServiceIdsWithClone {
    @SerializedName("service_id")
    private int service_id;
    @SerializedName("clone")
    private int clone;

    public int getService_id() {
        return service_id;
    }

    public int getClone() {
        return clone;
    }
}
