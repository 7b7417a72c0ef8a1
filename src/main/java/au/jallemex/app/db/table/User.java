/*
 * Holds the signed-in user's profile, company settings and feature flags as the login reply sends
 * them. The object is stored through Table under the fixed key "login", so every User saved shares
 * that one row. getUserDataBase reads the row back. UpdateStatus and UpdateProfile both just save
 * the object passed in, so callers change fields through the setters first. Numeric flags from the
 * server become booleans through NumberToBooleanAdapter.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The signed-in contractor (or office user) as the login reply gives it; one row on this device.
 */
public class User extends Table {
    @SerializedName("user_id")
    private int user_id;
    // "contractor" or "office"
    @SerializedName("user_type")
    private String user_type;
    /**
     * The token is stored in the same row as the rest of the profile.
     */
    @SerializedName("access_token")
    private String access_token;
    @SerializedName("username")
    private String username;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("status")
    private String status;
    /**
     * If the reply leaves out lat or lon, the field keeps its default of 0.0.
     */
    @SerializedName("lat")
    private double lat;
    @SerializedName("lon")
    private double lon;
    /**
     * The rate and the fees are kept as the doubles the server sends; nothing here rounds them.
     */
    @SerializedName("contractor_rate")
    private double contractorRate;
    @SerializedName("publicAPIKey")
    private String publicAPIKey;
    // Authorize.Net's API login id; publicAPIKey is its client key
    @SerializedName("ApiLoginId")
    private String ApiLoginId;
    /**
     * The company fields have no setters here, so they change only when the object is rebuilt from
     * JSON.
     */
    @SerializedName("company_id")
    private int company_id;
    @SerializedName("company_name")
    private String company_name;
    @SerializedName("country_code")
    private String country_code;
    @SerializedName("country_name")
    private String country_name;
    @SerializedName("user_time_zone")
    private String user_time_zone;
    @SerializedName("currency_symbol")
    private String currency_symbol;
    @SerializedName("currency_acronym")
    private String currency_acronym;
    @SerializedName("vatName")
    private String vatName;
    /**
     * The tax flag comes through NumberToBooleanAdapter and is false when the key is missing.
     */
    @SerializedName("include_tax")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean include_tax;
    @SerializedName("payment_gateway")
    private String payment_gateway;
    /**
     * Stays 0 when the reply has no gateway id.
     */
    @SerializedName("gateway_payment_id")
    private int gateway_payment_id;
    @SerializedName("cancellation_fee")
    private double cancellation_fee;
    @SerializedName("call_out_fee")
    private double callOutFee;
    @SerializedName("abn_abbreviation")
    private String abn_abbreviation;
    @SerializedName("acn_abbreviation")
    private String acn_abbreviation;
    /**
     * The check-in photo flags and the fieldworker flags below are read-only. Each one is read
     * through NumberToBooleanAdapter and is false when its key is missing.
     */
    @SerializedName("upload_photos_check_in")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean upload_photos_check_in;
    @SerializedName("type_upload_photos_check_in")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean type_upload_photos_check_in;
    @SerializedName("show_fieldworker_share")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean show_fieldworker_share;
    @SerializedName("show_billing_info_for_fieldworker")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean show_billing_info_for_fieldworker;
    @SerializedName("show_free_parking")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean show_free_parking;
    @SerializedName("allow_fieldworker_add_booking")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean allow_fieldworker_add_booking;
    @SerializedName("enable_second_address")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean enable_second_address;
    /**
     * Each label belongs to the enable flag above it, and the label is kept even when that flag is
     * false.
     */
    @SerializedName("second_address_label")
    private String second_address_label;
    @SerializedName("enable_third_address")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean enable_third_address;
    @SerializedName("third_address_label")
    private String third_address_label;
    /**
     * This is parsed by whichever Gson instance reads the reply, so the accepted date format
     * depends on that instance's settings.
     */
    @SerializedName("last_login")
    private Date lastLogin;

    public int getUser_id() {
        return user_id;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public double getContractorRate() {
        return contractorRate;
    }

    public void setContractorRate(double contractorRate) {
        this.contractorRate = contractorRate;
    }

    public String getPublicAPIKey() {
        return publicAPIKey;
    }

    public String getApiLoginId() {
        return ApiLoginId;
    }

    public int getCompany_id() {
        return company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getUser_time_zone() {
        return user_time_zone;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public String getCurrency_acronym() {
        return currency_acronym;
    }

    public String getVatName() {
        return vatName;
    }

    public boolean isInclude_tax() {
        return include_tax;
    }

    public String getPayment_gateway() {
        return payment_gateway;
    }

    public int getGateway_payment_id() {
        return gateway_payment_id;
    }

    public double getCancellation_fee() {
        return cancellation_fee;
    }

    public double getCallOutFee() {
        return callOutFee;
    }

    public String getAbn_abbreviation() {
        return abn_abbreviation;
    }

    public String getAcn_abbreviation() {
        return acn_abbreviation;
    }

    public boolean isUpload_photos_check_in() {
        return upload_photos_check_in;
    }

    public boolean isType_upload_photos_check_in() {
        return type_upload_photos_check_in;
    }

    public boolean isShow_fieldworker_share() {
        return show_fieldworker_share;
    }

    public boolean isShow_billing_info_for_fieldworker() {
        return show_billing_info_for_fieldworker;
    }

    public boolean isShow_free_parking() {
        return show_free_parking;
    }

    public boolean isAllow_fieldworker_add_booking() {
        return allow_fieldworker_add_booking;
    }

    public boolean isEnable_second_address() {
        return enable_second_address;
    }

    public String getSecond_address_label() {
        return second_address_label;
    }

    public boolean isEnable_third_address() {
        return enable_third_address;
    }

    public String getThird_address_label() {
        return third_address_label;
    }

    public Date getLastLogin() {
        return lastLogin;
    }

    @Override
    protected String rowKey() {
        // Because the key is constant, User has at most one stored row on the device.
        return "login";
    }

    /**
     * The signed-in user as stored on this device, or null when nobody is signed in.
     */
    public static User getUserDataBase() {
        // Reads the same "login" key that rowKey writes under.
        return find(User.class, "login");
    }

    public static void UpdateStatus(User user) {
        // Stores the object as it stands, including any status set before the call; no request is
        // sent here.
        user.save();
    }

    public static void UpdateProfile(User user) {
        // Identical to UpdateStatus: it stores the whole object, so every field changed through a
        // setter is kept.
        user.save();
    }
}
