/*
 * Holds one booking address as read from JSON through Gson, each field bound to the key in its
 * SerializedName, with getters and setters and one method that joins the parts into a single
 * display line. Being Serializable, an instance can be passed whole wherever Java serialization is
 * used. Fields absent from the JSON keep their Java defaults: null for the strings and 0 for id,
 * city_id, property_type_id, lat and lon.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One address of a booking.
 */
public class BookingAddress implements Serializable {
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

    /**
     * Returns the int id boxed as an Integer, so it is never null; an id missing from the JSON
     * reads as 0.
     */
    public Integer getId() {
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
    @SerializedName("unit_lot_number")
    private String unit_lot_number;
    @SerializedName("street_number")
    private String street_number;
    @SerializedName("state")
    private String state;
    @SerializedName("city_id")
    private int city_id;
    @SerializedName("city_name")
    private String city_name;
    @SerializedName("country_code")
    private String country_code;
    /**
     * lat and lon default to 0.0, so a coordinate missing from the JSON reads the same as a point
     * at latitude or longitude 0.
     */
    @SerializedName("lat")
    private double lat;
    @SerializedName("lon")
    private double lon;

    public void setId(int id) {
        this.id = id;
    }

    public String getUnit_lot_number() {
        return unit_lot_number;
    }

    public void setUnit_lot_number(String unit_lot_number) {
        this.unit_lot_number = unit_lot_number;
    }

    public String getStreet_number() {
        return street_number;
    }

    public void setStreet_number(String street_number) {
        this.street_number = street_number;
    }

    public void setStreet_address(String street_address) {
        this.street_address = street_address;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMarker_label(String marker_label) {
        this.marker_label = marker_label;
    }

    @com.google.gson.annotations.SerializedName("property_type_id")
    private int property_type_id;

    public void setProperty_type_id(int property_type_id) {
        this.property_type_id = property_type_id;
    }

    /**
     * The address in one line: unit/number street, suburb state postcode.
     */
    public String getBooking_address() {
        // The unit is followed by "/" and the street number by " ", each only when non-null and
        // non-empty, while street_address is appended whenever it is non-null.
        StringBuilder address = new StringBuilder();
        if (unit_lot_number != null && !unit_lot_number.isEmpty())
            address.append(unit_lot_number).append("/");
        if (street_number != null && !street_number.isEmpty())
            address.append(street_number).append(" ");
        if (street_address != null)
            address.append(street_address);
        // Suburb, state and postcode each get ", " before them unless nothing was written yet, so
        // an address with no street part starts with the suburb. For example, unit "3", number
        // "12", street "King St", suburb "Newtown", state "NSW" and postcode "2042" give "3/12
        // King St, Newtown, NSW, 2042", and with only state "NSW" and postcode "2042" set the
        // result is "NSW, 2042".
        for (String part : new String[]{suburb, state, postcode}) {
            if (part != null && !part.isEmpty())
                address.append(address.length() == 0 ? "" : ", ").append(part);
        }
        // Returns an empty string, not null, when every part is null or empty.
        return address.toString();
    }
}
