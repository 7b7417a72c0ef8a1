/*
 * Stores a customer as a Table row keyed by id: names, up to three mobiles, phones and emails, an
 * address in parts plus a single address text, city and coordinates, and the customer's contact
 * people. getName and setName do not touch the same fields, so a name set on the device does not
 * appear in getName. The contacts come from JSON only, because there is no setter for the list.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A customer.
 */
public class Customer extends Table implements Serializable {
    @SerializedName("id")
    private int id;
    /**
     * customer_type and business_name have getters only, so JSON alone fills them.
     */
    @SerializedName("customer_type")
    private String customer_type;
    @SerializedName("business_name")
    private String business_name;
    /**
     * The names and the contact fields below carry numbered suffixes as the JSON keys do.
     */
    @SerializedName("first_name1")
    private String first_name1;
    @SerializedName("last_name1")
    private String last_name1;
    @SerializedName("display_name")
    private String display_name;
    @SerializedName("email1")
    private String email1;
    @SerializedName("customer_avatar")
    private String customer_avatar;
    /**
     * Read through NumberToBooleanAdapter, so the server's number becomes this boolean.
     */
    @SerializedName("first_time_offer")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean first_time_offer;

    public int getId() {
        return id;
    }

    public String getCustomer_type() {
        return customer_type;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public String getFirst_name1() {
        return first_name1;
    }

    public String getLast_name1() {
        return last_name1;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getEmail1() {
        return email1;
    }

    public String getCustomer_avatar() {
        return customer_avatar;
    }

    public boolean isFirst_time_offer() {
        return first_time_offer;
    }

    @Override
    protected String rowKey() {
        // Customers with the same id share a stored row key.
        return String.valueOf(id);
    }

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
     * Joins first_name1 and last_name1 with a space and ignores display_name; a missing last name
     * gives "Ann null".
     */
    public String getName() {
        return first_name1 + " " + last_name1;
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

    /**
     * Each of these has both a getter and a setter.
     */
    @SerializedName("mobile1")
    private String mobile1;
    @SerializedName("mobile2")
    private String mobile2;
    @SerializedName("mobile3")
    private String mobile3;
    @SerializedName("phone1")
    private String phone1;
    @SerializedName("phone2")
    private String phone2;
    @SerializedName("phone3")
    private String phone3;
    @SerializedName("email2")
    private String email2;
    @SerializedName("email3")
    private String email3;
    @SerializedName("unit_lot_number")
    private String unit_lot_number;
    /**
     * city and city_id are set separately, so setCity leaves city_id as it was.
     */
    @SerializedName("city")
    private String city;
    @SerializedName("city_id")
    private int city_id;
    @SerializedName("country")
    private String country;
    /**
     * Coordinates default to 0.0 when the JSON has none.
     */
    @SerializedName("lat")
    private double lat;
    @SerializedName("lon")
    private double lon;

    public String getMobile1() {
        return mobile1;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public void setMobile3(String mobile3) {
        this.mobile3 = mobile3;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public void setPhone3(String phone3) {
        this.phone3 = phone3;
    }

    public void setEmail2(String email2) {
        this.email2 = email2;
    }

    public void setEmail3(String email3) {
        this.email3 = email3;
    }

    public void setUnit_lot_number(String unit_lot_number) {
        this.unit_lot_number = unit_lot_number;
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

    public void setCity(String city) {
        this.city = city;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setFirst_name1(String first_name1) {
        this.first_name1 = first_name1;
    }

    public void setLast_name1(String last_name1) {
        this.last_name1 = last_name1;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
    }

    /**
     * Writes display_name, not the names getName joins, so after setName("Ann Lee") getName still
     * returns the old first and last names.
     */
    public void setName(String name) {
        this.display_name = name;
    }
    /**
     * A single address text kept apart from the street parts, with no setter.
     */
    @SerializedName("address")
    private String address;

    public String getPhone1() {
        return phone1;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
    /**
     * user_role has only a getter.
     */
    @SerializedName("user_role")
    private String user_role;
    /**
     * Nothing in this class calls setCustomer on these contacts, so their transient customer stays
     * null unless a caller sets it.
     */
    @SerializedName("customer_contacts")
    private ArrayList<CustomerContact> customerContacts;

    public String getEmail2() {
        return email2;
    }

    public String getEmail3() {
        return email3;
    }

    public String getMobile2() {
        return mobile2;
    }

    public String getMobile3() {
        return mobile3;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getPhone3() {
        return phone3;
    }

    public String getUnit_lot_number() {
        return unit_lot_number;
    }

    public String getUser_role() {
        return user_role;
    }

    public ArrayList<CustomerContact> getCustomerContacts() {
        return customerContacts;
    }
}
