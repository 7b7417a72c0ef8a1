/*
 * Holds one business address as Gson maps it from JSON: a name, street parts, a city by id and
 * name, and coordinates. It has a getter for every field and no setters, so outside code can only
 * read it. It is Serializable but not a Table.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One of the company's business addresses, where a customer comes for a service.
 */
public class BusinessAddress implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * The address comes in separate parts, and a caller joins them for display.
     */
    @SerializedName("unit_lot_number")
    private String unit_lot_number;
    @SerializedName("street_number")
    private String street_number;
    @SerializedName("street_address")
    private String street_address;
    @SerializedName("suburb")
    private String suburb;
    @SerializedName("state")
    private String state;
    @SerializedName("postcode")
    private String postcode;
    /**
     * When the JSON leaves out a number, Gson leaves the int at 0 and the coordinates at 0.0.
     */
    @SerializedName("city_id")
    private int city_id;
    @SerializedName("city_name")
    private String city_name;
    /**
     * Coordinates are held as doubles, with no check on their range.
     */
    @SerializedName("lat")
    private double lat;
    @SerializedName("lon")
    private double lon;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnit_lot_number() {
        return unit_lot_number;
    }

    public String getStreet_number() {
        return street_number;
    }

    public String getStreet_address() {
        return street_address;
    }

    public String getSuburb() {
        return suburb;
    }

    public String getState() {
        return state;
    }

    public String getPostcode() {
        return postcode;
    }

    public int getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
