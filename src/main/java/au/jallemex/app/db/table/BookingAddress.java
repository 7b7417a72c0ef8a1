package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

/**
 * One address of a booking.
 */
public class BookingAddress {
    @SerializedName("id")
    private int id;
    @SerializedName("marker_label")
    private String marker_label;
    @SerializedName("street_address")
    private String street_address;
    @SerializedName("suburb")
    private String suburb;
    @SerializedName("postcode")
    private String postcode;

    public int getId() {
        return id;
    }

    public String getMarker_label() {
        return marker_label;
    }

    public String getStreet_address() {
        return street_address;
    }

    public String getSuburb() {
        return suburb;
    }

    public String getPostcode() {
        return postcode;
    }
}
