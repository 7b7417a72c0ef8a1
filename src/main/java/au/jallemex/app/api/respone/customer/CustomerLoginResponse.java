/*
 * Holds the JSON reply to a customer login as Gson fills it. The outer object carries status
 * flags, a message and the authrezed flag, and the nested loginResultObject under "result" carries
 * the session and account settings. Gson matches each field to the JSON key in its
 * @SerializedName, and a field marked @JsonAdapter is converted by the named adapter class instead
 * of by Gson's default handling. Keys missing from the JSON leave fields at their Java defaults:
 * false or 0 for primitives, and null for objects and boxed Booleans. Apart from getMsg, the
 * accessors only read or write their field.
 */
package au.jallemex.app.api.respone.customer;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.api.adapters.StringToDoubleAdapter;
import au.jallemex.app.api.respone.Currency;
import au.jallemex.app.api.respone.DateTimeFormat;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class CustomerLoginResponse {

    /**
     * Primitive flag, so a reply without "available" reads as false rather than failing.
     */
    @SerializedName("available")
    private boolean available;


    @SerializedName("is_active")
    private boolean active;

    @SerializedName("msg")
    private String msg;

    /**
     * Boxed Boolean filled through NumberToBooleanAdapter; unlike the primitive flags above, it
     * stays null when the key is absent, so callers must check for null before unboxing.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("authrezed")
    private Boolean authrezed;

    /**
     * Nested result block; null when the reply has no "result" key, so callers must check it
     * before reading any login data.
     */
    @SerializedName("result")
    private loginResultObject resultObject;


    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getMsg() {
        // Replaces a missing message with an empty string and stores it, so this getter never
        // returns null and later reads of the field also see "".
        if (msg == null)msg = "";
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * May return null, so unboxing it directly in a condition can throw NullPointerException.
     */
    public Boolean getAuthrezed() {
        return authrezed;
    }

    public void setAuthrezed(Boolean authrezed) {
        this.authrezed = authrezed;
    }

    public loginResultObject getResultObject() {
        return resultObject;
    }

    public void setResultObject(loginResultObject resultObject) {
        this.resultObject = resultObject;
    }


    /**
     * Non-static inner class, so every instance is tied to an enclosing CustomerLoginResponse. It
     * maps the JSON keys in each annotation to Java fields, some of them under different names.
     */
    public class loginResultObject {

        @SerializedName("ApiLoginId")
        String ApiLoginId;
        @SerializedName("booking_count")
        int booking_count;
        @SerializedName("customer_id")
        int customer_id;
        @SerializedName("access_token")
        String access_token;
        @SerializedName("display_name")
        String display_name;

        /**
         * Boxed like authrezed, so it is null when the key is missing and must be checked before
         * unboxing.
         */
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("active_status")
        Boolean active_status;

        /**
         * The JSON key is "timezone" while the Java field is user_timezone; renaming the field is
         * safe, but changing the annotation changes which key is read.
         */
        @SerializedName("timezone")
        private String user_timezone;
        @SerializedName("vatName")
        private String vatName;
        @SerializedName("vatValue")
        private double vatValue;

        /**
         * The value goes through StringToDoubleAdapter rather than Gson's default number parsing;
         * it stays 0.0 when the key is absent.
         */
        @JsonAdapter(StringToDoubleAdapter.class)
        @SerializedName("lat")
        double lat;
        @JsonAdapter(StringToDoubleAdapter.class)
        @SerializedName("lon")
        double lon;

        /**
         * Each flag marked with NumberToBooleanAdapter is a primitive boolean, so a missing key
         * reads as false.
         */
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("allow_minimum_time_required_before_cancelation")
        private boolean allow_minimum_time_required_before_cancelation;

        /**
         * Kept as the raw string from the reply; nothing here parses it into a number or a
         * duration.
         */
        @SerializedName("min_time_required_for_cancelation")
        private String min_time_required_for_cancelation;

        @SerializedName("cancel_text_for_customer")
        private String cancel_text_for_customer;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("at_least_one_property_required")
        private boolean at_least_one_property_required;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("show_contractor_name")
        private boolean show_contractor_name;

        /**
         * Filled from a nested JSON object; stays null when the key is missing.
         */
        @SerializedName("dateTime_format")
        private DateTimeFormat dateTime_format;

        @SerializedName("currency")
        private Currency currency;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("universal_login")
        private boolean universal_login;


        /**
         * Nested object as well; stays null when the reply has no "company" key.
         */
        @SerializedName("company")
        private Company company;


        @SerializedName("publicAPIKey")
        String publicAPIKey;

        /**
         * Interval value and time unit come as two separate strings; this class does not combine
         * them.
         */
        @SerializedName("send_fieldworker_location_every")
        private String send_fieldworker_location_every;

        @SerializedName("send_fieldworker_location_time_unit")
        private String send_fieldworker_location_time_unit;

        @SerializedName("google_maps_api_key_for_mobile")
        private String google_maps_api_key_for_mobile;

        /**
         * The JSON key is "enabled_referral_code". It is kept as a plain int without a boolean
         * adapter, so callers test the number themselves, and it is 0 when the key is missing.
         */
        @SerializedName("enabled_referral_code")
        private int isPromoCodeEnable;

        /**
         * Read from "enabled_first_time_offer_new". Like the promo flag, it is a raw int and is 0
         * when absent.
         */
        @SerializedName("enabled_first_time_offer_new")
        private int isFirstTimeOfferEnable;

        public boolean isAllow_minimum_time_required_before_cancelation() {
            return allow_minimum_time_required_before_cancelation;
        }

        public void setAllow_minimum_time_required_before_cancelation(boolean allow_minimum_time_required_before_cancelation) {
            this.allow_minimum_time_required_before_cancelation = allow_minimum_time_required_before_cancelation;
        }

        public String getMin_time_required_for_cancelation() {
            return min_time_required_for_cancelation;
        }

        public void setMin_time_required_for_cancelation(String min_time_required_for_cancelation) {
            this.min_time_required_for_cancelation = min_time_required_for_cancelation;
        }

        public String getCancel_text_for_customer() {
            return cancel_text_for_customer;
        }

        public void setCancel_text_for_customer(String cancel_text_for_customer) {
            this.cancel_text_for_customer = cancel_text_for_customer;
        }

        public boolean isAt_least_one_property_required() {
            return at_least_one_property_required;
        }

        public void setAt_least_one_property_required(boolean at_least_one_property_required) {
            this.at_least_one_property_required = at_least_one_property_required;
        }

        public boolean isShow_contractor_name() {
            return show_contractor_name;
        }

        public void setShow_contractor_name(boolean show_contractor_name) {
            this.show_contractor_name = show_contractor_name;
        }

        public String getSend_fieldworker_location_every() {
            return send_fieldworker_location_every;
        }

        public void setSend_fieldworker_location_every(String send_fieldworker_location_every) {
            this.send_fieldworker_location_every = send_fieldworker_location_every;
        }

        public String getSend_fieldworker_location_time_unit() {
            return send_fieldworker_location_time_unit;
        }

        public void setSend_fieldworker_location_time_unit(String send_fieldworker_location_time_unit) {
            this.send_fieldworker_location_time_unit = send_fieldworker_location_time_unit;
        }

        public String getGoogle_maps_api_key_for_mobile() {
            return google_maps_api_key_for_mobile;
        }

        public void setGoogle_maps_api_key_for_mobile(String google_maps_api_key_for_mobile) {
            this.google_maps_api_key_for_mobile = google_maps_api_key_for_mobile;
        }

        public boolean isUniversal_login() {
            return universal_login;
        }

        public void setUniversal_login(boolean universal_login) {
            this.universal_login = universal_login;
        }

        public int getIsPromoCodeEnable() {
            return isPromoCodeEnable;
        }

        public int getIsFirstTimeOfferEnable() {
            return isFirstTimeOfferEnable;
        }

        public void setIsPromoCodeEnable(int isPromoCodeEnable) {
            this.isPromoCodeEnable = isPromoCodeEnable;
        }

        public void setIsFirstTimeOfferEnable(int isFirstTimeOfferEnable) {
            this.isFirstTimeOfferEnable = isFirstTimeOfferEnable;
        }

        /**
         * Because the class is not static, creating an instance outside the outer class needs an
         * enclosing CustomerLoginResponse.
         */
        public loginResultObject() {
        }

        public String getApiLoginId() {
            return ApiLoginId;
        }

        public void setApiLoginId(String apiLoginId) {
            ApiLoginId = apiLoginId;
        }

        public String getUser_timezone() {
            return user_timezone;
        }

        public void setUser_timezone(String user_timezone) {
            this.user_timezone = user_timezone;
        }

        public String getVatName() {
            return vatName;
        }

        public void setVatName(String vatName) {
            this.vatName = vatName;
        }

        public double getVatValue() {
            return vatValue;
        }

        public void setVatValue(double vatValue) {
            this.vatValue = vatValue;
        }

        public DateTimeFormat getDateTime_format() {
            return dateTime_format;
        }

        public void setDateTime_format(DateTimeFormat dateTime_format) {
            this.dateTime_format = dateTime_format;
        }

        public String getPublicAPIKey() {
            return publicAPIKey;
        }

        public void setPublicAPIKey(String publicAPIKey) {
            this.publicAPIKey = publicAPIKey;
        }

        public Currency getCurrency() {
            return currency;
        }

        public void setCurrency(Currency currency) {
            this.currency = currency;
        }

        public Company getCompany() {
            return company;
        }

        public void setCompany(Company company) {
            this.company = company;
        }

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        /**
         * May return null; see the field note.
         */
        public Boolean getActive_status() {
            return active_status;
        }

        public void setActive_status(Boolean active_status) {
            this.active_status = active_status;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        /**
         * Returns 0.0 both when the reply has no coordinate and when the coordinate really is
         * zero; callers cannot tell these apart here.
         */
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

        /**
         * Returns 0 when "customer_id" is missing from the result block.
         */
        public int getCustomer_id() {
            return customer_id;
        }

        public void setCustomer_id(int customer_id) {
            this.customer_id = customer_id;
        }

        public int getBooking_count() {
            return booking_count;
        }

        public void setBooking_count(int booking_count) {
            this.booking_count = booking_count;
        }
    }
}
