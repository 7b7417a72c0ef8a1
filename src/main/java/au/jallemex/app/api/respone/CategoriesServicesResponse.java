/*
 * Carries the settings reply that Gson builds from the server's JSON: service categories, display
 * switches, currency, tax, payment gateway and address label options. @SerializedName ties each
 * field to its JSON key, and every boolean field is read through NumberToBooleanAdapter rather
 * than Gson's default boolean handling. Keys absent from the reply leave Java defaults: false, 0,
 * 0.0 or null. Several getters replace a null with a default and store it back, so reading them
 * changes the object's state.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.ContractorServicesCategories;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of this object also needs each non-null field's type, such as
 * ContractorServicesCategories, Currency and DateTimeFormat, to be serializable, or writing it
 * throws NotSerializableException.
 */
public class CategoriesServicesResponse implements Serializable {
    @SerializedName("msg")
    private String msg;
    /**
     * Gson matches the JSON string to an enum constant; a string that matches no constant leaves
     * this field null.
     */
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * Primitive, unlike the boxed field in CallOutFeeResponse, so an absent key gives false and
     * getAuthrezed() never returns null.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    /**
     * Stays null when the key is absent; getCategories() has no empty-list fallback, unlike
     * getValues() in CustomerProperities.
     */
    @SerializedName("categories")
    private ArrayList<ContractorServicesCategories> categories;
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("multiple_bookings")
    private boolean multiple_bookings;
    /**
     * Read through getCurrency_symbol(), which supplies "$" only when this is null.
     */
    @SerializedName("currency_symbol")
    private String currency_symbol;
    @SerializedName("ApiLoginId")
    private String ApiLoginId;
    @SerializedName("publicAPIKey")
    private String publicAPIKey;
    @SerializedName("vatName")
    private String vatName;
    @SerializedName("vatValue")
    private double vatValue;
    /**
     * The JSON key is "dateTime_format" while the field is date_format; the annotation string, not
     * the field name, decides the mapping, so renaming the field is harmless but editing the
     * string breaks it.
     */
    @SerializedName("dateTime_format")
    private DateTimeFormat date_format;
    /**
     * Kept as a raw int with no boolean adapter, so callers compare the number themselves; an
     * absent key gives 0.
     */
    @SerializedName("enabled_referral_code")
    private int isPromoCodeEnable;
    @SerializedName("payment_gateway")
    private String payment_gateway;
    @SerializedName("gateway_payment_id")
    private int gateway_payment_id;
    /**
     * Field name and JSON key differ; trace the server setting by the key
     * "new_payment_methods_page_message".
     */
    @SerializedName("new_payment_methods_page_message")
    private String paymentMethodsMessage;
    /**
     * A plain double with no fallback, so an absent key reads as 0.0.
     */
    @SerializedName("first_time_offer")
    private double first_time_offer;
    /**
     * Left null when absent; getCurrency() has no default, unlike getCurrency_symbol().
     */
    @SerializedName("currency")
    private Currency currency;
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("view_payment_form")
    private boolean view_payment_form;
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("include_tax")
    private boolean include_tax;
    /**
     * Has a getter but no setter, so in the code here only Gson fills it.
     */
    @SerializedName("currency_acronym")
    private String currency_acronym;
    @SerializedName("address_label")
    private String address_label;
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("enable_second_address")
    private boolean enable_second_address;
    @SerializedName("second_address_label")
    private String second_address_label;
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("enable_third_address")
    private boolean enable_third_address;
    @SerializedName("third_address_label")
    private String third_address_label;
    @SerializedName("google_maps_api_key_for_mobile")
    private String google_maps_api_key_for_mobile;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("show_property_type")
    private boolean show_property_type;
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("show_free_parking")
    private boolean show_free_parking;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("show_customer_forms")
    private boolean show_customer_forms;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("at_least_one_property_required")
    private boolean at_least_one_property_required;

    /**
     * Java names here differ from their JSON keys: this flag comes from the key about showing the
     * service description on the image, and the next one from the key about the service search
     * bar.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("show_service_description_on_the_image_in_app")
    private boolean newServiceViewDisplayType;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("show_service_search_bar_in_app")
    private boolean showSearchIconInServiceList;

    /**
     * Also a raw int, read the same way as isPromoCodeEnable.
     */
    @SerializedName("enabled_first_time_offer_new")
    private int isFirstTimeOfferEnable;

    @SerializedName("upload_image_forms")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean isUpload_image_forms;

    @SerializedName("is_upload_image_mandatory")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean isUploadImageMandatory;

    @SerializedName("upload_text_note")
    private String upload_text_note;

    public String getUpload_text_note() {
        return upload_text_note;
    }

    public void setUpload_text_note(String upload_text_note) {
        this.upload_text_note = upload_text_note;
    }

    public boolean isShow_customer_forms() {
        return show_customer_forms;
    }

    public void setShow_customer_forms(boolean show_customer_forms) {
        this.show_customer_forms = show_customer_forms;
    }

    public boolean isAt_least_one_property_required() {
        return at_least_one_property_required;
    }

    public void setAt_least_one_property_required(boolean at_least_one_property_required) {
        this.at_least_one_property_required = at_least_one_property_required;
    }

    public String getAddress_label() {
        return address_label;
    }

    public void setAddress_label(String address_label) {
        this.address_label = address_label;
    }

    public boolean isEnable_second_address() {
        return enable_second_address;
    }

    public void setEnable_second_address(boolean enable_second_address) {
        this.enable_second_address = enable_second_address;
    }

    public String getSecond_address_label() {
        return second_address_label;
    }

    public void setSecond_address_label(String second_address_label) {
        this.second_address_label = second_address_label;
    }

    public boolean isEnable_third_address() {
        return enable_third_address;
    }

    public void setEnable_third_address(boolean enable_third_address) {
        this.enable_third_address = enable_third_address;
    }

    public String getThird_address_label() {
        return third_address_label;
    }

    public void setThird_address_label(String third_address_label) {
        this.third_address_label = third_address_label;
    }

    public String getGoogle_maps_api_key_for_mobile() {
        return google_maps_api_key_for_mobile;
    }

    public void setGoogle_maps_api_key_for_mobile(String google_maps_api_key_for_mobile) {
        this.google_maps_api_key_for_mobile = google_maps_api_key_for_mobile;
    }

    public boolean isShow_free_parking() {
        return show_free_parking;
    }

    public void setShow_free_parking(boolean show_free_parking) {
        this.show_free_parking = show_free_parking;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public boolean isView_payment_form() {
        return view_payment_form;
    }

    public void setView_payment_form(boolean view_payment_form) {
        this.view_payment_form = view_payment_form;
    }

    public boolean isInclude_tax() {
        return include_tax;
    }

    public void setInclude_tax(boolean include_tax) {
        this.include_tax = include_tax;
    }

    public boolean isShowSearchIconInServiceList() {
        return showSearchIconInServiceList;
    }

    public void setShowSearchIconInServiceList(boolean showSearchIconInServiceList) {
        this.showSearchIconInServiceList = showSearchIconInServiceList;
    }

    public boolean isNewServiceViewDisplayType() {
        return newServiceViewDisplayType;
    }

    public void setNewServiceViewDisplayType(boolean newServiceViewDisplayType) {
        this.newServiceViewDisplayType = newServiceViewDisplayType;
    }

    public String getPaymentMethodsMessage() {
        return paymentMethodsMessage;
    }

    public void setPaymentMethodsMessage(String paymentMethodsMessage) {
        this.paymentMethodsMessage = paymentMethodsMessage;
    }

    public int getGateway_payment_id() {
        return gateway_payment_id;
    }

    public void setGateway_payment_id(int gateway_payment_id) {
        this.gateway_payment_id = gateway_payment_id;
    }

    public String getPayment_gateway() {
        return payment_gateway;
    }

    public void setPayment_gateway(String payment_gateway) {
        this.payment_gateway = payment_gateway;
    }

    public boolean isUpload_image_forms() {
        return isUpload_image_forms;
    }

    /**
     * The parameter has the same name as the field, so the this. prefix is what makes the
     * assignment reach the field.
     */
    public void setUpload_image_forms(boolean isUpload_image_forms) {
        this.isUpload_image_forms = isUpload_image_forms;
    }

    public boolean isUploadImageMandatory() {
        return isUploadImageMandatory;
    }

    /**
     * The parameter name differs from the field, so the bare assignment writes the field.
     */
    public void setUploadImageMandatory(boolean uploadImageMandatory) {
        isUploadImageMandatory = uploadImageMandatory;
    }

    public String getCurrency_acronym() {
        return currency_acronym;
    }

    public boolean isShow_property_type() {
        return show_property_type;
    }

    public void setShow_property_type(boolean show_property_type) {
        this.show_property_type = show_property_type;
    }

    public double getFirst_time_offer() {
        return first_time_offer;
    }
    public void setFirst_time_offer(double first_time_offer) {
        this.first_time_offer = first_time_offer;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public void setType(Utils.MessageType type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Boolean getAuthrezed() {
        return authrezed;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setAuthrezed(Boolean authrezed) {
        this.authrezed = authrezed;
    }

    public ArrayList<ContractorServicesCategories> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<ContractorServicesCategories> categories) {
        this.categories = categories;
    }


    public boolean isMultiple_bookings() {
        return multiple_bookings;
    }

    public void setMultiple_bookings(boolean multiple_bookings) {
        this.multiple_bookings = multiple_bookings;
    }

    public String getCurrency_symbol() {
        // Only null is replaced; an empty string is returned as sent. The "$" is stored back, so
        // later calls and any serialized copy keep it.
        if (currency_symbol == null) {
            currency_symbol = "$";
        }
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getApiLoginId() {
        // Null becomes an empty string and is kept, so callers never get null but cannot tell an
        // absent key from an empty one.
        if (ApiLoginId == null) {
            ApiLoginId = "";
        }
        return ApiLoginId;
    }

    public void setApiLoginId(String apiLoginId) {
        ApiLoginId = apiLoginId;
    }

    public String getPublicAPIKey() {
        // Same null-to-empty fallback as getApiLoginId(), written back into the field.
        if (publicAPIKey == null) {
            publicAPIKey = "";
        }

        return publicAPIKey;
    }

    public void setPublicAPIKey(String publicAPIKey) {
        this.publicAPIKey = publicAPIKey;
    }

    public String getVatName() {
        // Both null and an empty string become "GST"; equalsIgnoreCase("") matches only the empty
        // string, so a blank value such as " " is returned unchanged.
        if (vatName == null || vatName.equalsIgnoreCase("")) {
            vatName = "GST";
        }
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

    public DateTimeFormat getDate_format() {
        // The new DateTimeFormat is cached in the field, so repeated calls return the same
        // instance and changes made through it persist.
        if (date_format == null) {
            date_format = new DateTimeFormat();
        }
        return date_format;
    }

    public void setDate_format(DateTimeFormat date_format) {
        this.date_format = date_format;
    }

    public void setIsFirstTimeOfferEnable(int isFirstTimeOfferEnable) {
        this.isFirstTimeOfferEnable = isFirstTimeOfferEnable;
    }

    public void setIsPromoCodeEnable(int isPromoCodeEnable) {
        this.isPromoCodeEnable = isPromoCodeEnable;
    }

    /**
     * Both int switches are returned raw; no method here converts them to booleans.
     */
    public int getIsFirstTimeOfferEnable() {
        return isFirstTimeOfferEnable;
    }
    public int getIsPromoCodeEnable() {
        return isPromoCodeEnable;
    }


}
