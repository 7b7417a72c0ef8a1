/*
 * Stores used addresses as rows in the app's DBHelper table named after this class. Each row is
 * saved as JSON and read back with MainApplication.gson. saveAddressToHistory stamps a row with
 * the current time and saves it under its rowKey, the address line. Readers sort by that time,
 * newest first. getCustomerPlaceHistoryByLimit cuts that order to LIMIT rows;
 * getAllCustomerPlaceHistory returns all of them.
 */
package au.jallemex.customer.db;

import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.DBHelper;
import au.jallemex.app.db.table.Table;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An address the customer has used, kept on the device for the recent list of
 * SearchAddressActivity. One row per address line; using an address again moves it to the top.
 */
public class CustomerPlaceHistory extends Table implements Serializable {
    /**
     * How many recent addresses SearchAddressActivity shows before its "more" label.
     */
    private static final int LIMIT = 3;

    /**
     * These are the JSON key names of the stored rows. Changing a SerializedName value makes older
     * rows read back without that field.
     */
    @SerializedName("lat")
    private double lat;
    @SerializedName("lon")
    private double lon;
    @SerializedName("city_id")
    private int city_id;
    @SerializedName("city_name")
    private String city_name;
    @SerializedName("state")
    private String state;
    @SerializedName("postcode")
    private String postcode;
    @SerializedName("street_number")
    private String street_number;
    @SerializedName("street_name")
    private String street_name;
    @SerializedName("country_code")
    private String country_code;
    @SerializedName("country_name")
    private String country_name;
    @SerializedName("suburb")
    private String suburb;
    @SerializedName("address")
    private String address;
    @SerializedName("place_id")
    private String place_id;
    /**
     * Milliseconds since the epoch of the last save, and the only sort key.
     */
    @SerializedName("used_at")
    private long used_at;

    /**
     * Every field comes from the arguments, so a null argument is stored as null.
     */
    public static void saveAddressToHistory(double lat, double lon, int city_id, String city_name, String state, String postcode, String street_number,
                                            String street_name, String country_code, String country_name, String suburb, String address, String place_id) {
        CustomerPlaceHistory place = new CustomerPlaceHistory();
        place.lat = lat;
        place.lon = lon;
        place.city_id = city_id;
        place.city_name = city_name;
        place.state = state;
        place.postcode = postcode;
        place.street_number = street_number;
        place.street_name = street_name;
        place.country_code = country_code;
        place.country_name = country_name;
        place.suburb = suburb;
        place.address = address;
        place.place_id = place_id;
        // Each save stamps the current time, which both list readers sort on.
        place.used_at = System.currentTimeMillis();
        place.save();
    }

    /**
     * The most recently used addresses, newest first, at most LIMIT of them.
     */
    public static List<CustomerPlaceHistory> getCustomerPlaceHistoryByLimit() {
        List<CustomerPlaceHistory> all = getAllCustomerPlaceHistory();
        // Copied because subList is only a view of the full list. With two rows both are returned;
        // with none, the result is an empty list.
        return new ArrayList<>(all.subList(0, Math.min(LIMIT, all.size())));
    }

    public static List<CustomerPlaceHistory> getAllCustomerPlaceHistory() {
        List<CustomerPlaceHistory> places = new ArrayList<>();
        // Every row of the table is parsed. A field missing from the JSON keeps its Java default,
        // 0 or null.
        for (String json : DBHelper.getInstance(MainApplication.getContext()).getAll(CustomerPlaceHistory.class.getSimpleName()))
            places.add(MainApplication.gson.fromJson(json, CustomerPlaceHistory.class));
        Collections.sort(places, new Comparator<CustomerPlaceHistory>() {
            @Override
            public int compare(CustomerPlaceHistory a, CustomerPlaceHistory b) {
                // Comparing b to a puts the newest first. Long.compare avoids the overflow of
                // subtracting longs. Collections.sort is stable, so rows with equal times keep the
                // order getAll returned them in.
                return Long.compare(b.used_at, a.used_at);
            }
        });
        return places;
    }

    @Override
    protected String rowKey() {
        // The address line is the row key, so two places with the same line but different details
        // share one key.
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getState() {
        return state;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getStreet_number() {
        return street_number;
    }

    public String getStreet_name() {
        return street_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getSuburb() {
        return suburb;
    }

    public String getAddress() {
        return address;
    }
}
