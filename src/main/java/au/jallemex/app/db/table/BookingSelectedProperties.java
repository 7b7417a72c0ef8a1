package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A customer property chosen for a booking.
 */
public class BookingSelectedProperties implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("property_id")
    private int property_id;
    // The chosen values' ids, comma separated ("12,15").
    @SerializedName("value_ids")
    private String value_ids;

    public int getId() {
        return id;
    }

    public int getProperty_id() {
        return property_id;
    }

    public String getValue_ids() {
        return value_ids;
    }
}
