package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * A customer.
 */
public class Customer extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("customer_type")
    private String customer_type;
    @SerializedName("business_name")
    private String business_name;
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
        return String.valueOf(id);
    }

    // Contact and billing address, sent to the payment gateways.
    @SerializedName("mobile1")
    private String mobile1;
    @SerializedName("phone1")
    private String phone1;
    @SerializedName("street_address")
    private String street_address;
    @SerializedName("address")
    private String address;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;
    @SerializedName("postcode")
    private String postcode;
    @SerializedName("country")
    private String country;

    public String getMobile1() {
        return mobile1;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getStreet_address() {
        return street_address;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCountry() {
        return country;
    }
}
