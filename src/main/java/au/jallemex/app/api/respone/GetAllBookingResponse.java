/*
 * Reads one reply of the bookings call: the authrezed flag, a typed message, whether this page is
 * the last, and under result the bookings with the allowed booking statuses. The same class also
 * reads a longer reply that adds a session token and company settings. Gson fills only the keys
 * present, so fields belonging to the other reply stay null, 0 or false. Each key is fixed by
 * SerializedName, so Java fields can be renamed but the annotation strings must match the server.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Booking;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the contractor's bookings.
 */
public class GetAllBookingResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * Read through NumberToBooleanAdapter into a primitive, so a reply without is_last_request
     * reads as false, the same as a page that is not the last.
     */
    @SerializedName("is_last_request")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_last_request;
    @SerializedName("result")
    private ResultAllBookingObject resultAllBookingObject;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public boolean getIs_last_request() {
        return is_last_request;
    }

    public ResultAllBookingObject getResultAllBookingObject() {
        return resultAllBookingObject;
    }

    /**
     * The shared shape of the result object, also read by the edit replies. Its two lists are null
     * when their keys are missing.
     */
    public static class ResultAllBookingObject {
        @SerializedName("bookings")
        private ArrayList<Booking> bookings;
        @SerializedName("allowed_booking_status")
        private ArrayList<AllowedBookingStatus> allowedBookingStatus;

        public ArrayList<Booking> getBookings() {
            return bookings;
        }

        public ArrayList<AllowedBookingStatus> getAllowedBookingStatus() {
            return allowedBookingStatus;
        }
    }

    // A booking-number sign-in (customer-login) answers with the customer's session and the
    // company's settings, next to the bookings.
    @SerializedName("accessToken")
    private String accessToken;
    @SerializedName("vatName")
    private String vatName;
    /**
     * A double that stays 0.0 when vatValue is absent, so a missing rate cannot be told apart from
     * a zero rate.
     */
    @SerializedName("vatValue")
    private double vatValue;
    @SerializedName("currency_symbol")
    private String currency_symbol;
    @SerializedName("currency_acronym")
    private String currency_acronym;
    /**
     * Built through DateTimeFormat's constructor, so format keys missing inside dateTime_format
     * keep defaults such as hh:mm a. A reply without the key leaves this field null.
     */
    @SerializedName("dateTime_format")
    private DateTimeFormat dateTime_format;
    @SerializedName("publicAPIKey")
    private String publicAPIKey;
    @SerializedName("google_maps_api_key_for_mobile")
    private String google_maps_api_key_for_mobile;
    /**
     * The reporting amount and its unit arrive as two separate strings; nothing here parses or
     * combines them.
     */
    @SerializedName("send_fieldworker_location_every")
    private String send_fieldworker_location_every;
    @SerializedName("send_fieldworker_location_time_unit")
    private String send_fieldworker_location_time_unit;
    @SerializedName("ApiLoginId")
    private String ApiLoginId;
    @SerializedName("payment_gateway")
    private String payment_gateway;
    @SerializedName("gateway_payment_id")
    private int gateway_payment_id;
    /**
     * The key enabled_first_time_offer_new lands in isFirstTimeOfferEnable and stays an int with
     * no boolean adapter, reading 0 when absent.
     */
    @SerializedName("enabled_first_time_offer_new")
    private int isFirstTimeOfferEnable;
    /**
     * Read from the enabled_referral_code key; an int that reads 0 when absent.
     */
    @SerializedName("enabled_referral_code")
    private int isPromoCodeEnable;
    /**
     * The reply's timezone key, held apart from the time_zone inside dateTime_format.
     */
    @SerializedName("timezone")
    private String user_timezone;
    @SerializedName("company_logo")
    private String company_logo;
    @SerializedName("company_name")
    private String company_name;
    /**
     * Filled from mobile1updated, as company_phone1 below is filled from phone1updated.
     */
    @SerializedName("mobile1updated")
    private String company_mobile1;
    @SerializedName("phone1updated")
    private String company_phone1;
    /**
     * Filled from the company_complaints_email key.
     */
    @SerializedName("company_complaints_email")
    private String company_email;
    /**
     * A double, 0.0 when the key is absent, read apart from the int flag isFirstTimeOfferEnable.
     */
    @SerializedName("first_time_offer")
    private double first_time_offer;
    @SerializedName("use_twilio_account_customer")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean use_twilio_account_customer;
    @SerializedName("include_tax")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean include_tax;
    /**
     * An int, 0 when company_id is missing.
     */
    @SerializedName("company_id")
    private int company_id;
    @SerializedName("business_type")
    private String business_type;
    @SerializedName("show_contractor_name")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean show_contractor_name;
    @SerializedName("allow_minimum_time_required_before_cancelation")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean allow_minimum_time_required_before_cancelation;
    /**
     * Kept as text and not parsed here; it is read apart from the allow flag above, which is false
     * when its key is absent.
     */
    @SerializedName("min_time_required_for_cancelation")
    private String min_time_required_for_cancelation;
    @SerializedName("cancel_text_for_customer")
    private String cancel_text_for_customer;

    public String getAccessToken() {
        return accessToken;
    }

    public String getVatName() {
        return vatName;
    }

    public double getVatValue() {
        return vatValue;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public String getCurrency_acronym() {
        return currency_acronym;
    }

    public DateTimeFormat getDateTime_format() {
        return dateTime_format;
    }

    public String getPublicAPIKey() {
        return publicAPIKey;
    }

    public String getGoogle_maps_api_key_for_mobile() {
        return google_maps_api_key_for_mobile;
    }

    public String getSend_fieldworker_location_every() {
        return send_fieldworker_location_every;
    }

    public String getSend_fieldworker_location_time_unit() {
        return send_fieldworker_location_time_unit;
    }

    public String getApiLoginId() {
        return ApiLoginId;
    }

    public String getPayment_gateway() {
        return payment_gateway;
    }

    public int getGateway_payment_id() {
        return gateway_payment_id;
    }

    public int getIsFirstTimeOfferEnable() {
        return isFirstTimeOfferEnable;
    }

    public int getIsPromoCodeEnable() {
        return isPromoCodeEnable;
    }

    public String getUser_timezone() {
        return user_timezone;
    }

    public String getCompany_logo() {
        return company_logo;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCompany_mobile1() {
        return company_mobile1;
    }

    public String getCompany_phone1() {
        return company_phone1;
    }

    public String getCompany_email() {
        return company_email;
    }

    public double getFirst_time_offer() {
        return first_time_offer;
    }

    public boolean isUse_twilio_account_customer() {
        return use_twilio_account_customer;
    }

    public boolean isInclude_tax() {
        return include_tax;
    }

    public int getCompany_id() {
        return company_id;
    }

    public String getBusiness_type() {
        return business_type;
    }

    public boolean isShow_contractor_name() {
        return show_contractor_name;
    }

    public boolean isAllow_minimum_time_required_before_cancelation() {
        return allow_minimum_time_required_before_cancelation;
    }

    public String getMin_time_required_for_cancelation() {
        return min_time_required_for_cancelation;
    }

    public String getCancel_text_for_customer() {
        return cancel_text_for_customer;
    }
}
