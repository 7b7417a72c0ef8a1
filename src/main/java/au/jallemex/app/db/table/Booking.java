package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * A booking of the contractor, as get-all-bookings gives it.
 */
public class Booking extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("booking_num")
    private String booking_num;
    @SerializedName("is_sync")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_sync;

    public int getId() {
        return id;
    }

    public String getBooking_num() {
        return booking_num;
    }

    public boolean isIs_sync() {
        return is_sync;
    }

    public void setIs_sync(boolean is_sync) {
        this.is_sync = is_sync;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    public static Booking getByID(int id) {
        return find(Booking.class, id);
    }

    /**
     * Marks whether the stored booking is in step with the server.
     */
    public static void setIsSyncByBookingID(int bookingId, boolean isSync) {
        Booking booking = getByID(bookingId);
        if (booking != null) {
            booking.setIs_sync(isSync);
            booking.save();
        }
    }

    @SerializedName("customer")
    private Customer customer;
    @SerializedName("customer_id")
    private int customer_id;
    @SerializedName("state")
    private String state;
    @SerializedName("postcode")
    private String postcode;
    @SerializedName("street_address")
    private String street_address;
    @SerializedName("street_number")
    private String street_number;
    @SerializedName("suburb")
    private String suburb;
    @SerializedName("city_id")
    private int cityID;
    @SerializedName("business_profile_id")
    private int businessProfileId;

    public Customer getCustomer() {
        return customer;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getStreet_address() {
        return street_address;
    }

    public void setStreet_address(String street_address) {
        this.street_address = street_address;
    }

    public String getStreet_number() {
        return street_number;
    }

    public void setStreet_number(String street_number) {
        this.street_number = street_number;
    }

    public String getSuburb() {
        return suburb;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public int getCityID() {
        return cityID;
    }

    public void setCityID(int cityID) {
        this.cityID = cityID;
    }

    public int getBusinessProfileId() {
        return businessProfileId;
    }
}
