/*
 * Stores and reads customer session data, company settings, saved places, contacts, search
 * history, a pending payment, a promo code and a pending service list, using several private
 * SharedPreferences files named by the SHARED_PREFERENCE_ constants. Every method is static and
 * opens its file through the Context it is given, so callers share state only through those files.
 * Values written with apply are visible to later reads in the same process at once and reach disk
 * in the background. Several setters write overlapping keys in the CUSTOMER_SETTING file, so for
 * keys such as include_tax, currency and time zone the last call wins. The pending services are
 * saved by marshalling a Bundle into a Parcel and Base64-encoding the bytes.
 */
package au.jallemex.customer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import au.jallemex.app.Utils.LocaleManager;
import au.jallemex.app.api.respone.customer.CustomerLoginResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.customer.entities.StringSuggestion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.content.Context.MODE_PRIVATE;

/**
 * Holds only static members and no fields with state. Each method opens the named preferences file
 * again through its Context argument, so nothing is cached between calls and any method can be
 * called from anywhere that has a Context.
 */
public class CustomerSharedPreferenceConstant {

    /**
     * Names the preferences file for the current place; the keys down to
     * KEY_PREFERENCE_CURRENT_ADDRESS_CITY_ID are written there by
     * setSharedPreferenceCurrentAddress. The key strings are what sits on disk, so changing any of
     * them leaves values saved under the old string unreachable.
     */
    public final static String SHARED_PREFERENCE_CURRENT_PLACE = "CURRENT_PLACE";
    public final static String KEY_PREFERENCE_CURRENT_ADDRESS_LAT = "current_address_lat";
    public final static String KEY_PREFERENCE_CURRENT_ADDRESS_LON = "current_address_lon";
    public final static String KEY_PREFERENCE_CURRENT_ADDRESS = "current_address";
    public final static String KEY_PREFERENCE_CURRENT_ADDRESS_STREET = "current_address_street";
    public final static String KEY_PREFERENCE_CURRENT_ADDRESS_STREET_NAME = "current_address_street_name";
    public final static String KEY_PREFERENCE_CURRENT_ADDRESS_STREET_NO = "current_address_street_no";
    public final static String KEY_PREFERENCE_CURRENT_ADDRESS_STATE = "current_address_state";
    public final static String KEY_PREFERENCE_CURRENT_ADDRESS_SUBURB = "current_address_suburb";
    /**
     * Used by the current, home and work setters alike. Each writes it into its own file, so the
     * three post codes never overwrite one another even though the key string is the same.
     */
    public final static String KEY_PREFERENCE_POST_CODE = "post_code";
    public final static String KEY_PREFERENCE_CURRENT_ADDRESS_COUNTRY_NAME = "current_address_country_name";
    public final static String KEY_PREFERENCE_CURRENT_ADDRESS_COUNTRY_CODE = "current_address_country_code";
    public final static String KEY_PREFERENCE_CURRENT_ADDRESS_CITY_NAME = "current_address_city_name";
    public final static String KEY_PREFERENCE_CURRENT_ADDRESS_CITY_ID = "current_address_city_id";

    /**
     * Names the file for the saved home place. setSharedPreferenceHomeAddress fills it and
     * clearSharedPreferenceHomeAddress empties it; no other method here touches it.
     */
    public final static String SHARED_PREFERENCE_HOME_PLACE = "HOME_PLACE";
    public final static String KEY_PREFERENCE_HOME_ADDRESS = "home_address";
    public final static String KEY_PREFERENCE_CURRENT_HOME_ADDRESS_STREET = "home_address_street";
    public final static String KEY_PREFERENCE_CURRENT_HOME_ADDRESS_STREET_NAME = "home_address_street_name";
    public final static String KEY_PREFERENCE_CURRENT_HOME_ADDRESS_STREET_NO = "home_address_street_no";
    public final static String KEY_PREFERENCE_CURRENT_HOME_ADDRESS_STATE = "home_address_state";
    public final static String KEY_PREFERENCE_CURRENT_HOME_ADDRESS_SUBURB = "home_address_suburb";
    public final static String KEY_PREFERENCE_CURRENT_HOME_ADDRESS_COUNTRY_NAME = "home_address_country_name";
    public final static String KEY_PREFERENCE_CURRENT_HOME_ADDRESS_COUNTRY_CODE = "home_address_country_code";
    public final static String KEY_PREFERENCE_CURRENT_HOME_ADDRESS_CITY_NAME = "home_address_city_name";
    public final static String KEY_PREFERENCE_CURRENT_HOME_ADDRESS_CITY_ID = "home_address_city_id";
    public final static String KEY_PREFERENCE_CURRENT_HOME_ADDRESS_LAT = "home_address_lat";
    public final static String KEY_PREFERENCE_CURRENT_HOME_ADDRESS_LON = "home_address_lon";

    /**
     * Names the file for the saved work place. It uses the same layout as the home place with
     * work_ key prefixes, and has its own setter and clearer.
     */
    public final static String SHARED_PREFERENCE_WORK_PLACE = "WORK_PLACE";
    public final static String KEY_PREFERENCE_WORK_ADDRESS = "work_address";
    public final static String KEY_PREFERENCE_CURRENT_WORK_ADDRESS_STREET = "work_address_street";
    public final static String KEY_PREFERENCE_CURRENT_WORK_ADDRESS_STREET_NAME = "work_address_street_name";
    public final static String KEY_PREFERENCE_CURRENT_WORK_ADDRESS_STREET_NO = "work_address_street_no";
    public final static String KEY_PREFERENCE_CURRENT_WORK_ADDRESS_STATE = "work_address_state";
    public final static String KEY_PREFERENCE_CURRENT_WORK_ADDRESS_SUBURB = "work_address_suburb";
    public final static String KEY_PREFERENCE_CURRENT_WORK_ADDRESS_COUNTRY_NAME = "work_address_country_name";
    public final static String KEY_PREFERENCE_CURRENT_WORK_ADDRESS_COUNTRY_CODE = "work_address_country_code";
    public final static String KEY_PREFERENCE_CURRENT_WORK_ADDRESS_CITY_NAME = "work_address_city_name";
    public final static String KEY_PREFERENCE_CURRENT_WORK_ADDRESS_CITY_ID = "work_address_city_id";
    public final static String KEY_PREFERENCE_CURRENT_WORK_ADDRESS_LAT = "work_address_lat";
    public final static String KEY_PREFERENCE_CURRENT_WORK_ADDRESS_LON = "work_address_lon";

    /**
     * Names the file for session and company settings. Besides the keys below, the login-mode
     * flags, the refresh-after-payment flag, email, avatar and first-time-offer flag also live
     * here, so clearSharedPreferenceCustomerSettings resets all of them in one step.
     */
    public final static String SHARED_PREFERENCE_CUSTOMER_SETTING = "CUSTOMER_SETTING";
    public final static String KEY_CUSTOMER_SETTING_CUSTOMER_ID = "customer_id";
    public final static String KEY_CUSTOMER_SETTING_BOOKING_COUNT = "booking_count";
    public final static String KEY_CUSTOMER_SETTING_API_LOGIN_KEY = "ApiLoginId";
    public final static String KEY_CUSTOMER_SETTING_PUBLIC_API_KEY = "publicAPIKey";
    /**
     * The key string is the same as KEY_PAYMENT_ACCESS_CODE. They do not clash because the payment
     * key is only ever used in the EWAY_PAYMENT file, never in this one.
     */
    public final static String KEY_CUSTOMER_SETTING_ACCESS_TOKEN = "access_code";
    public final static String KEY_CUSTOMER_SETTING_CURRENCY_SYMBOL = "currency_symbol";
    public final static String KEY_CUSTOMER_SETTING_CURRENCY_ACRONYM = "currency_acronym";
    public static final String KEY_CUSTOMER_SETTING_GOOGLE_MAP_API_KEY = "google_maps_api_key_for_mobile";
    public final static String KEY_CUSTOMER_SETTING_DATE_FORMAT = "date_format";
    public final static String KEY_CUSTOMER_SETTING_TIME_FORMAT = "time_format";
    public final static String KEY_CUSTOMER_SETTING_VAT_NAME = "vat_name";
    public final static String KEY_CUSTOMER_SETTING_VAT_VALUE = "vat_value";
    public final static String KEY_CUSTOMER_SETTING_AVATAR = "avatar";
    /**
     * Holds a float. It receives the company's first-time-offer value at login, or the disc
     * argument of either setSharedPreferenceCompanySetting overload, whichever was written last.
     */
    public final static String KEY_CUSTOMER_SETTING_DISC_VALUE = "discValue";
    public final static String KEY_CUSTOMER_SETTING_EMAIL = "email";
    public final static String KEY_CUSTOMER_SETTING_FIRST_TIME_OFFER = "FirstTimeOffer";
    /**
     * Private, so these two flags are reachable only through setSharedPreferenceCustomerLogin and
     * its two getters, which default to false when nothing is stored.
     */
    private final static String KEY_CUSTOMER_SETTING_LOGIN_AS_ACCOUNT = "LOGIN_AS_ACCOUNT";
    private final static String KEY_CUSTOMER_SETTING_LOGIN_AS_BOOKING = "LOGIN_AS_BOOKING";
    public final static String KEY_CUSTOMER_SETTING_COMPANY_NAME = "company_name";
    public final static String KEY_CUSTOMER_SETTING_COMPANY_EMAIL = "company_email";
    public final static String KEY_CUSTOMER_SETTING_COMPANY_ID = "company_id";
    public final static String KEY_CUSTOMER_SETTING_COMPANY_LOGO = "company_LOGO";
    public final static String KEY_CUSTOMER_SETTING_COMPANY_LANGUAGE = "company_language";
    /**
     * Every writer of this key in this class stores false.
     */
    public final static String KEY_CUSTOMER_SETTING_USER_TWILIO_ACCOUNT = "use_twilio_account";
    public final static String KEY_CUSTOMER_SETTING_TIME_ZONE = "time_zone";
    /**
     * Both location values are stored as strings exactly as received; nothing here parses them, so
     * callers that need a number or unit must convert them themselves.
     */
    public static final String KEY_CUSTOMER_SEND_FIELDWORKER_LOCATION_EVERY = "send_fieldworker_location_every";
    public static final String KEY_CUSTOMER_SEND_FIELDWORKER_LOCATION_TIME_UNIT = "send_fieldworker_location_time_unit";
    public static final String KEY_CUSTOMER_SHOW_CONTRACTOR_NAME = "show_contractor_name";
    public static final String KEY_CUSTOMER_ALLOW_MINIMUM_TIME_REQUIRED_BEFORE_CANCELATION = "allow_minimum_time_required_before_cancelation";
    public static final String KEY_CUSTOMER_SETTING_PAYMENT_METHODS_MESSAGE = "new_payment_methods_page_message";
    /**
     * Stored with putInt, not putBoolean, so readers must use getInt; reading it with getBoolean
     * throws a ClassCastException.
     */
    public static final String KEY_CUSTOMER_IS_FIRST_TIME_OFFER_ENABLE = "is_first_time_offer_enable";
    public static final String KEY_CUSTOMER_IS_PROMO_CODE_ENABLE = "is_promo_code_enable";
    /**
     * setSharedPreferenceCustomerSetting fills this from isUniversal_login() of the login
     * response.
     */
    public static final String Key_CUSTOMER_IS_FIELDWORKER = "IS_CUSTOMER_FIELDWORKER";
    public static final String KEY_CUSTOMER_BOOKING_NUM_PREFERENCE = "customer_booking_num";
    public static final String KEY_CUSTOMER_EMAIL_PREFERENCE = "customer_email";

    /**
     * The payment gateway is a string and the gateway payment id an int; both are written at login
     * and by both setSharedPreferenceCompanySetting overloads.
     */
    public final static String KEY_CUSTOMER_SETTING_COMPANY_PAYMENT_GATEWAY = "payment_gateway";
    public final static String KEY_CUSTOMER_SETTING_COMPANY_GATEWAY_PAYMENT_ID = "gateway_payment_id";
    /**
     * Filled from the company's updated mobile and phone at login, and from the mobile and phone
     * arguments of setSharedPreferenceCompanyInfo.
     */
    public final static String KEY_CUSTOMER_SETTING_MOBILE_1_UPDATED = "mobile1updated";
    public final static String KEY_CUSTOMER_SETTING_PHONE_1_UPDATED = "phone1updated";

    /**
     * Written by three methods: the login setter, setSharedPreferenceCompanyFlags and
     * setSharedPreferenceCompanyInfo. Readers see the value from whichever of them ran last.
     */
    public final static String KEY_CUSTOMER_INCLUDE_TAX = "include_tax";
    public final static String KEY_CUSTOMER_BUSINESS_TYPE = "business_type";

    /**
     * The keys from here through KEY_CUSTOMER_MULTIPLE_BOOKINGS are written in this class only by
     * setSharedPreferenceCompanyFlags, which stores the address labels as strings and all the rest
     * as booleans.
     */
    public static final String KEY_UPLOAD_IMAGE_FORMS = "upload_image_forms";
    public static final String KEY_UPLOAD_IMAGE_MANDATORY = "Upload_image_mandatory";
    public static final String KEY_CUSTOMER_SHOW_FREE_PARKING = "show_free_parking";
    public static final String KEY_CUSTOMER_ADDRESS_LABEL = "address_label";
    public static final String KEY_CUSTOMER_SECOND_ADDRESS_LABEL = "second_address_label";
    public static final String KEY_CUSTOMER_ENABLE_SECOND_ADDRESS = "isEnable_second_address";
    public static final String KEY_CUSTOMER_THIRD_ADDRESS_LABEL = "third_address_label";
    public static final String KEY_CUSTOMER_ENABLE_THIRD_ADDRESS = "isEnable_third_address";
    public static final String KEY_CUSTOMER_MULTIPLE_BOOKINGS = "multiple_bookings";


    /**
     * Names the file shared by the three contact setters. The primary contact uses bare keys, the
     * secondary contact s_ keys and the second secondary contact ss_ keys, so each can be updated
     * without disturbing the others.
     */
    public final static String SHARED_PREFERENCE_CUSTOMER_CONTACT = "customer_contact";
    public final static String KEY_CUSTOMER_PRIMARY_CONTACT_FIRST_NAME = "first_name";
    public final static String KEY_CUSTOMER_PRIMARY_CONTACT_LAST_NAME = "last_name";
    public final static String KEY_CUSTOMER_PRIMARY_CONTACT_PERSON_TITLE = "person_title";
    public final static String KEY_CUSTOMER_PRIMARY_CONTACT_EMAIL1 = "p_email1";
    public final static String KEY_CUSTOMER_PRIMARY_CONTACT_EMAIL2 = "p_email2";
    public final static String KEY_CUSTOMER_PRIMARY_CONTACT_EMAIL3 = "p_email3";
    public final static String KEY_CUSTOMER_PRIMARY_CONTACT_PHONE1 = "phone1";
    public final static String KEY_CUSTOMER_PRIMARY_CONTACT_PHONE2 = "phone2";
    public final static String KEY_CUSTOMER_PRIMARY_CONTACT_PHONE3 = "phone3";
    public final static String KEY_CUSTOMER_PRIMARY_CONTACT_MOBILE1 = "mobile1";
    public final static String KEY_CUSTOMER_PRIMARY_CONTACT_MOBILE2 = "mobile2";
    public final static String KEY_CUSTOMER_PRIMARY_CONTACT_MOBILE3 = "mobile3";
    public final static String KEY_CUSTOMER_PRIMARY_CONTACT_PROPERTY_TYPE_ID = "property_type_id";
    public final static String KEY_CUSTOMER_PRIMARY_CONTACT_PROPERTY_TYPE = "property_type";

    /**
     * The s_ and ss_ groups carry an id key; the primary contact setter writes no id.
     */
    public final static String KEY_CUSTOMER_SECONDARY_CONTACT_ID = "s_id";
    public final static String KEY_CUSTOMER_SECONDARY_CONTACT_FIRST_NAME = "s_first_name";
    public final static String KEY_CUSTOMER_SECONDARY_CONTACT_LAST_NAME = "s_last_name";
    public final static String KEY_CUSTOMER_SECONDARY_CONTACT_PERSON_TITLE = "s_person_title";
    public final static String KEY_CUSTOMER_SECONDARY_CONTACT_EMAIL1 = "s_email1";
    public final static String KEY_CUSTOMER_SECONDARY_CONTACT_EMAIL2 = "s_email2";
    public final static String KEY_CUSTOMER_SECONDARY_CONTACT_EMAIL3 = "s_email3";
    public final static String KEY_CUSTOMER_SECONDARY_CONTACT_PHONE1 = "s_phone1";
    public final static String KEY_CUSTOMER_SECONDARY_CONTACT_PHONE2 = "s_phone2";
    public final static String KEY_CUSTOMER_SECONDARY_CONTACT_PHONE3 = "s_phone3";
    public final static String KEY_CUSTOMER_SECONDARY_CONTACT_MOBILE1 = "s_mobile1";
    public final static String KEY_CUSTOMER_SECONDARY_CONTACT_MOBILE2 = "s_mobile2";
    public final static String KEY_CUSTOMER_SECONDARY_CONTACT_MOBILE3 = "s_mobile3";
    public final static String KEY_CUSTOMER_SECONDARY_CONTACT_PROPERTY_TYPE_ID = "s_property_type_id";
    public final static String KEY_CUSTOMER_SECONDARY_CONTACT_PROPERTY_TYPE = "s_property_type";

    public final static String KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_ID = "ss_id";
    public final static String KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_FIRST_NAME = "ss_first_name";
    public final static String KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_LAST_NAME = "ss_last_name";
    public final static String KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_PERSON_TITLE = "ss_person_title";
    public final static String KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_EMAIL1 = "ss_email1";
    public final static String KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_EMAIL2 = "ss_email2";
    public final static String KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_EMAIL3 = "ss_email3";
    public final static String KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_PHONE1 = "ss_phone1";
    public final static String KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_PHONE2 = "ss_phone2";
    public final static String KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_PHONE3 = "ss_phone3";
    public final static String KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_MOBILE1 = "ss_mobile1";
    public final static String KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_MOBILE2 = "ss_mobile2";
    public final static String KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_MOBILE3 = "ss_mobile3";
    public final static String KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_PROPERTY_TYPE_ID = "ss_property_type_id";
    public final static String KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_PROPERTY_TYPE = "ss_property_type";

    public static final String Key_SHOW_CUSTOMER_ON_BOARDING = "show_customer_app_on_boarding";
    public static final String SHARED_PREFERENCE_CUSTOMER_ON_BOARDING = "customer_app_on_boarding";


    /**
     * Names the file for the customer's own address, written by
     * setSharedPreferenceCustomerAddress. Several of its key strings match CURRENT_PLACE keys
     * exactly, but because they live in a different file the two never collide.
     */
    public final static String SHARED_PREFERENCE_CUSTOMER_ADDRESS = "CUSTOMER_ADDRESS";
    public final static String KEY_CUSTOMER_SETTING_ADDRESS_UNIT_LOT_NUMBER = "current_address_unit_lot_number";
    public final static String KEY_CUSTOMER_SETTING_ADDRESS_STREET_NAME = "current_address_street_name";
    public final static String KEY_CUSTOMER_SETTING_ADDRESS_STREET_NO = "current_address_street_no";
    public final static String KEY_CUSTOMER_SETTING_ADDRESS_SUBURB = "current_address_suburb";
    /**
     * Not the same string as KEY_PREFERENCE_POST_CODE; in this file the post code is stored under
     * its own current_address_postcode key.
     */
    public final static String KEY_CUSTOMER_SETTING_ADDRESS_POSTCODE = "current_address_postcode";
    public final static String KEY_CUSTOMER_SETTING_ADDRESS_COUNTRY = "current_address_country";
    public final static String KEY_CUSTOMER_SETTING_ADDRESS_COUNTRY_CODE = "current_address_country_code";
    public final static String KEY_CUSTOMER_SETTING_ADDRESS_STATE = "current_address_state";
    public final static String KEY_CUSTOMER_SETTING_ADDRESS_CITY = "current_address_city";
    public final static String KEY_CUSTOMER_SETTING_ADDRESS_CITY_ID = "current_address_city_id";

    public static final String KEY_SHOW_ASSIGNMENT_METHOD_ID = "Assignment_method_id";


    /**
     * Both are booleans written by setSharedPreferenceCompanyFlags, from its show_payment_forms
     * and isShow_customer_forms arguments.
     */
    public static final String KEY_CUSTOMER_VIEW_PAYMENT_FORM = "view_payment_form";
    public static final String KEY_CUSTOMER_IS_SHOW_CUSTOMER_FORMS = "isShow_customer_forms";
    public static final String SHARED_PREFERENCE_CUSTOMER_LOGIN_BY_BOOKING = "customer_login_by_booking";

    /**
     * Written by both the login setter and setSharedPreferenceCompanyFlags; whichever call runs
     * later decides the stored value.
     */
    public static final String KEY_CUSTOMER_AT_LEAST_ONE_PROPERTY_REQUIRED = "isAt_least_one_property_required";
    /**
     * String written by setSharedPreferenceCompanyFlags from its upload_img_note argument.
     */
    public static final String KEY_CUSTOMER_UPLOAD_TEXT_NOTE = "upload_text_note";
    /**
     * The minimum cancellation time is stored as a string, not a number, so any caller doing
     * arithmetic with it must parse it first.
     */
    public static final String KEY_CUSTOMER_MIN_TIME_REQUIRED_FOR_CANCELATION = "min_time_required_for_cancelation";
    public static final String KEY_CUSTOMER_CANCEL_TEXT_FOR_CUSTOMER = "cancel_text_for_customer";


    //Tooltip information
    private final static String SHARED_PREFERENCE_TOOLTIP_ADDRESS = "TOOLTIP_ADDRESS";
    /**
     * The tooltip flag lives in its own file, so clearing the customer settings on logout does not
     * reset it.
     */
    private final static String KEY_PREFERENCE_TOOLTIP_ADDRESS = "tooltip_address";

    //History search address
    private final static String SHARED_PREFERENCE_HISTORY_SEARCH = "HISTORY_SEARCH";
    /**
     * Two string sets kept in the one HISTORY_SEARCH file: the address search history and the
     * my-booking search history. Each has its own key, so writing one leaves the other intact.
     */
    private final static String KEY_PREFERENCE_HISTORY_SEARCH_SET = "history_search_set";
    private final static String KEY_PREFERENCE_MY_BOOKING_HISTORY_SEARCH_SET = "my_booking_history_search_set";


    //show tooltip address
    public static void setSharedPreferenceTooltipAddress(Context context, boolean tooltip) {
        // Writes through apply, so the flag is visible in memory immediately and saved in the
        // background. getSharedPreferenceTooltipAddress returns false until this has been called
        // at least once.
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_TOOLTIP_ADDRESS, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_PREFERENCE_TOOLTIP_ADDRESS, tooltip);
        editor.apply();
    }

    //get show tooltip address
    public static boolean getSharedPreferenceTooltipAddress(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCE_TOOLTIP_ADDRESS, MODE_PRIVATE)
                .getBoolean(KEY_PREFERENCE_TOOLTIP_ADDRESS, false);
    }

    /**
     * Saves every part of the home place into HOME_PLACE with a single apply. Parameters run
     * address, post code, street, state, street name, street number, suburb, country name, country
     * code, city id, city name, lat, lon, the same order as the work and current-place setters. A
     * null string argument removes that key instead of storing a value.
     */
    public static void setSharedPreferenceHomeAddress(Context context, String address
            , String post_code, String street, String state, String street_name, String street_no, String suburb, String country_name, String country_code, int city_id, String city_name, String lat, String lon) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_HOME_PLACE, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PREFERENCE_HOME_ADDRESS, address);
        editor.putString(KEY_PREFERENCE_CURRENT_HOME_ADDRESS_STREET, street);
        editor.putString(KEY_PREFERENCE_CURRENT_HOME_ADDRESS_STATE, state);
        editor.putString(KEY_PREFERENCE_CURRENT_HOME_ADDRESS_STREET_NAME, street_name);
        editor.putString(KEY_PREFERENCE_CURRENT_HOME_ADDRESS_STREET_NO, street_no);
        editor.putString(KEY_PREFERENCE_CURRENT_HOME_ADDRESS_SUBURB, suburb);
        editor.putString(KEY_PREFERENCE_CURRENT_HOME_ADDRESS_COUNTRY_NAME, country_name);
        editor.putString(KEY_PREFERENCE_CURRENT_HOME_ADDRESS_COUNTRY_CODE, country_code);
        // The city id is the only integer; lat and lon stay strings, so readers must use getInt
        // for the id and parse the coordinates themselves.
        editor.putInt(KEY_PREFERENCE_CURRENT_HOME_ADDRESS_CITY_ID, city_id);
        editor.putString(KEY_PREFERENCE_CURRENT_HOME_ADDRESS_CITY_NAME, city_name);
        editor.putString(KEY_PREFERENCE_POST_CODE, post_code);
        editor.putString(KEY_PREFERENCE_CURRENT_HOME_ADDRESS_LAT, lat);
        editor.putString(KEY_PREFERENCE_CURRENT_HOME_ADDRESS_LON, lon);
        editor.apply();
    }

    /**
     * Replaces the whole stored set with the bodies of listAddress; nothing is merged with the old
     * set, so the caller has to pass the full history. Equal bodies collapse into one, so three
     * entries of which two share a body save two strings. An empty list saves an empty set, and a
     * null list throws NullPointerException because nothing catches here.
     */
    public static void setSharedPreferenceHistorySearch(Context context, List<StringSuggestion> listAddress) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_HISTORY_SEARCH, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A fresh set is built for each write rather than editing the instance that getStringSet
        // hands back, which belongs to the preferences object.
        Set<String> set = new HashSet<>();
        for (StringSuggestion address : listAddress) {
            set.add(address.getBody());
        }
        editor.putStringSet(KEY_PREFERENCE_HISTORY_SEARCH_SET, set);
        editor.apply();
    }

    /**
     * Works like setSharedPreferenceHistorySearch but writes under the my-booking key of the same
     * file, leaving the address history untouched.
     */
    public static void setSharedPreferenceMyBookingHistorySearch(Context context, List<StringSuggestion> listAddress) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_HISTORY_SEARCH, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Set<String> set = new HashSet<>();
        for (StringSuggestion address : listAddress) {
            set.add(address.getBody());
        }
        editor.putStringSet(KEY_PREFERENCE_MY_BOOKING_HISTORY_SEARCH_SET, set);
        editor.apply();
    }

    /**
     * Rebuilds suggestion objects from the stored set. When nothing was saved, the empty fallback
     * set yields an empty list rather than null. Order comes from set iteration, so the order the
     * list had when saved is not kept.
     */
    public static List<StringSuggestion> getSharedPreferenceHistorySearch(Context context) {
        Set<String> set = context.getSharedPreferences(SHARED_PREFERENCE_HISTORY_SEARCH, MODE_PRIVATE)
                .getStringSet(KEY_PREFERENCE_HISTORY_SEARCH_SET, new HashSet<String>());
        List<StringSuggestion> list = new ArrayList<>();
        for (String value : set) {
            StringSuggestion address = new StringSuggestion(value);
            list.add(address);
        }
        return list;
    }

    /**
     * Reads the my-booking key; otherwise it behaves like getSharedPreferenceHistorySearch,
     * including the empty-list result when nothing is stored and the loss of the saved order.
     */
    public static List<StringSuggestion> getSharedPreferenceMyBookingHistorySearch(Context context) {
        Set<String> set = context.getSharedPreferences(SHARED_PREFERENCE_HISTORY_SEARCH, MODE_PRIVATE)
                .getStringSet(KEY_PREFERENCE_MY_BOOKING_HISTORY_SEARCH_SET, new HashSet<String>());
        List<StringSuggestion> list = new ArrayList<>();
        for (String value : set) {
            StringSuggestion address = new StringSuggestion(value);
            list.add(address);
        }
        return list;
    }


    /**
     * Writes the work place into WORK_PLACE with the same parameter order as the home setter; only
     * the file and key names differ, so the work and home places are kept apart.
     */
    public static void setSharedPreferenceWorkAddress(Context context, String address
            , String post_code, String street, String state, String street_name, String street_no, String suburb, String country_name, String country_code, int city_id, String city_name, String lat, String lon) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_WORK_PLACE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PREFERENCE_WORK_ADDRESS, address);
        editor.putString(KEY_PREFERENCE_CURRENT_WORK_ADDRESS_STATE, state);
        editor.putString(KEY_PREFERENCE_CURRENT_WORK_ADDRESS_STREET, street);
        editor.putString(KEY_PREFERENCE_CURRENT_WORK_ADDRESS_STREET_NAME, street_name);
        editor.putString(KEY_PREFERENCE_CURRENT_WORK_ADDRESS_STREET_NO, street_no);
        editor.putString(KEY_PREFERENCE_CURRENT_WORK_ADDRESS_SUBURB, suburb);
        editor.putString(KEY_PREFERENCE_CURRENT_WORK_ADDRESS_COUNTRY_NAME, country_name);
        editor.putString(KEY_PREFERENCE_CURRENT_WORK_ADDRESS_COUNTRY_CODE, country_code);
        editor.putInt(KEY_PREFERENCE_CURRENT_WORK_ADDRESS_CITY_ID, city_id);
        editor.putString(KEY_PREFERENCE_CURRENT_WORK_ADDRESS_CITY_NAME, city_name);
        editor.putString(KEY_PREFERENCE_CURRENT_WORK_ADDRESS_LAT, lat);
        editor.putString(KEY_PREFERENCE_CURRENT_WORK_ADDRESS_LON, lon);
        editor.putString(KEY_PREFERENCE_POST_CODE, post_code);
        editor.apply();
    }

    /**
     * Writes the current place into CURRENT_PLACE, with parameters in the same order as the home
     * and work setters, and logs an info line on each call.
     */
    public static void setSharedPreferenceCurrentAddress(Context context, String address
            , String post_code, String street, String state, String street_name, String street_no, String suburb, String country_name, String country_code, int city_id, String city_name, String lat, String lon) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_CURRENT_PLACE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PREFERENCE_CURRENT_ADDRESS, address);
        editor.putString(KEY_PREFERENCE_CURRENT_ADDRESS_STATE, state);
        editor.putString(KEY_PREFERENCE_CURRENT_ADDRESS_STREET, street);
        editor.putString(KEY_PREFERENCE_CURRENT_ADDRESS_STREET_NAME, street_name);
        editor.putString(KEY_PREFERENCE_CURRENT_ADDRESS_STREET_NO, street_no);
        editor.putString(KEY_PREFERENCE_CURRENT_ADDRESS_SUBURB, suburb);
        editor.putString(KEY_PREFERENCE_CURRENT_ADDRESS_COUNTRY_NAME, country_name);
        editor.putString(KEY_PREFERENCE_CURRENT_ADDRESS_COUNTRY_CODE, country_code);
        editor.putInt(KEY_PREFERENCE_CURRENT_ADDRESS_CITY_ID, city_id);
        editor.putString(KEY_PREFERENCE_CURRENT_ADDRESS_CITY_NAME, city_name);
        editor.putString(KEY_PREFERENCE_CURRENT_ADDRESS_LAT, lat);
        editor.putString(KEY_PREFERENCE_CURRENT_ADDRESS_LON, lon);
        editor.putString(KEY_PREFERENCE_POST_CODE, post_code);
        Log.i("ssssss", "setSharedPreferenceCurrentAddress: ");
        editor.apply();
    }

    /**
     * clear followed by apply removes every key in the file, including post_code, so later reads
     * of the current place return their defaults.
     */
    public static void clearSharedPreferenceCurrentAddress(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_CURRENT_PLACE, MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Empties HOME_PLACE only; the current and work places keep their stored values.
     */
    public static void clearSharedPreferenceHomeAddress(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_HOME_PLACE, MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Empties WORK_PLACE only; the current and home places keep their stored values.
     */
    public static void clearSharedPreferenceWorkAddress(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_WORK_PLACE, MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Names the file for a single pending payment. Each call to setSharedPreferencePaymentCustomer
     * overwrites the previous record, and clearSharedPreferencePayment empties the file.
     */
    public static final String SHARED_PREFERENCE_PAYMENT = "EWAY_PAYMENT";
    /**
     * Some of these key strings match settings keys, such as access_code and customer_id, but they
     * sit in the EWAY_PAYMENT file and so cannot overwrite the settings values.
     */
    private static final String KEY_PAYMENT_ACCESS_CODE = "access_code";
    private static final String KEY_PAYMENT_BOOKING_ID = "booking_id";
    private static final String KEY_PAYMENT_PAY_AMOUNT = "pay_amount";
    private static final String KEY_PAYMENT_COMMENT = "comment";
    private static final String KEY_PAYMENT_RECEIVED_DATE = "received_date";
    private static final String KEY_PAYMENT_CUSTOMER_ID = "customer_id";
    private static final String KEY_PAYMENT_CUSTOMER_ACCESS_TOKEN = "access_token";

    /**
     * Boolean display flags written by setSharedPreferenceCompanyFlags into CUSTOMER_SETTING, from
     * its newTypeServiceView and newIcon arguments.
     */
    public static final String NEW_SERVICE_VIEW_DISPLAY_TYPE = "new_service_view_display_type";
    public static final String SHOW_SEARCH_ICON_IN_SERVICE_LIST = "show_search_icon_in_service_list";
    public static final String KEY_SHOW_PROPERTY_TYPE = "show_property_type";
    /**
     * The promo file holds just the code and its validity flag. A missing flag reads as true, so a
     * freshly stored code counts as valid until setSharedPreferenceNotValidPromoCode marks it
     * otherwise.
     */
    public static final String SHARED_PREFERENCE_PROMO_CODE = "PROMO_CODE";
    public static final String KEY_PROMO_CODE = "promo_code";
    public static final String KEY_PROMO_CODE_IS_VALID = "is_valid";

    /**
     * Stores one payment record in EWAY_PAYMENT with a single apply. The booking id goes in as an
     * int and every other value, amount and date included, as an unparsed string.
     */
    public static void setSharedPreferencePaymentCustomer(Context context, String access_code, int booking_id,
                                                          String pay_amount, String comment, String received_date,
                                                          String customer_id, String customer_token) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_PAYMENT, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PAYMENT_ACCESS_CODE, access_code);
        editor.putInt(KEY_PAYMENT_BOOKING_ID, booking_id);
        editor.putString(KEY_PAYMENT_PAY_AMOUNT, pay_amount);
        editor.putString(KEY_PAYMENT_COMMENT, comment);
        editor.putString(KEY_PAYMENT_RECEIVED_DATE, received_date);
        editor.putString(KEY_PAYMENT_CUSTOMER_ID, customer_id);
        editor.putString(KEY_PAYMENT_CUSTOMER_ACCESS_TOKEN, customer_token);
        editor.apply();
    }

    /**
     * Removes every key of the payment record at once, so the next record starts from an empty
     * file.
     */
    public static void clearSharedPreferencePayment(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_PAYMENT, MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Kept in the CUSTOMER_SETTING file, so clearing the customer settings on logout also resets
     * it to its false default.
     */
    public static final String KEY_CUSTOMER_REFRESH_AFTER_PAYMENT = "REFRESH_AFTER_PAYMENT";

    public static void setSharedPreferenceRefreshAfterPayment(Context context, boolean refresh) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_CUSTOMER_REFRESH_AFTER_PAYMENT, refresh);
        editor.apply();
    }

    /**
     * Returns false when the flag was never set or after the settings file has been cleared.
     */
    public static boolean getSharedPreferenceRefreshAfterPayment(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE)
                .getBoolean(KEY_CUSTOMER_REFRESH_AFTER_PAYMENT, false);
    }

    /**
     * Copies the login response into CUSTOMER_SETTING with a single apply. There is no try block,
     * so a null currency, date-time format or company in the response throws NullPointerException
     * before apply, and none of these values is saved. Keys it does not write, such as the address
     * labels and payment methods message, keep whatever earlier calls stored.
     */
    public static void setSharedPreferenceCustomerSetting(Context context, CustomerLoginResponse.loginResultObject customerInfo) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The customer id, booking count and later the company id are ints, so readers must use
        // getInt for them.
        editor.putInt(KEY_CUSTOMER_SETTING_CUSTOMER_ID, customerInfo.getCustomer_id());
        editor.putInt(KEY_CUSTOMER_SETTING_BOOKING_COUNT, customerInfo.getBooking_count());
        editor.putString(KEY_CUSTOMER_SETTING_ACCESS_TOKEN, customerInfo.getAccess_token());
        editor.putString(KEY_CUSTOMER_SETTING_PUBLIC_API_KEY, customerInfo.getPublicAPIKey());
        editor.putString(KEY_CUSTOMER_SETTING_GOOGLE_MAP_API_KEY, customerInfo.getGoogle_maps_api_key_for_mobile());
        editor.putString(KEY_CUSTOMER_SETTING_API_LOGIN_KEY, customerInfo.getApiLoginId());

        // The currency symbol falls back to the acronym when the symbol is null or only
        // whitespace. For example, a symbol of " " with acronym "AUD" stores "AUD" as the symbol.
        // If the acronym is null too, putString with null removes the key and
        // getSharedPreferenceCustomerCurrencySymbol returns an empty string.
        if (customerInfo.getCurrency().getCurrency_symbol() != null && !customerInfo.getCurrency().getCurrency_symbol().trim().equalsIgnoreCase(""))
            editor.putString(KEY_CUSTOMER_SETTING_CURRENCY_SYMBOL, customerInfo.getCurrency().getCurrency_symbol());
        else
            editor.putString(KEY_CUSTOMER_SETTING_CURRENCY_SYMBOL, customerInfo.getCurrency().getCurrency_acronym());

        // The acronym is written only when it is non-blank; otherwise the acronym stored by an
        // earlier call stays in place.
        if (customerInfo.getCurrency().getCurrency_acronym() != null && !customerInfo.getCurrency().getCurrency_acronym().trim().equalsIgnoreCase(""))
            editor.putString(KEY_CUSTOMER_SETTING_CURRENCY_ACRONYM, customerInfo.getCurrency().getCurrency_acronym());
        editor.putString(KEY_CUSTOMER_SETTING_DATE_FORMAT, customerInfo.getDateTime_format().getDate_format());
        editor.putString(KEY_CUSTOMER_SETTING_TIME_FORMAT, customerInfo.getDateTime_format().getTime_format());
        editor.putString(KEY_CUSTOMER_SETTING_VAT_NAME, customerInfo.getVatName());
        // Cast to float, the only decimal type SharedPreferences stores.
        editor.putFloat(KEY_CUSTOMER_SETTING_VAT_VALUE, (float) customerInfo.getVatValue());
        editor.putString(KEY_CUSTOMER_SETTING_MOBILE_1_UPDATED, customerInfo.getCompany().getMobile1updated());
        editor.putString(KEY_CUSTOMER_SETTING_PHONE_1_UPDATED, customerInfo.getCompany().getPhone1updated());
        editor.putString(KEY_CUSTOMER_SETTING_COMPANY_LOGO, customerInfo.getCompany().getCompany_logo());
        editor.putString(KEY_CUSTOMER_SETTING_COMPANY_NAME, customerInfo.getCompany().getCompany_name());
        editor.putInt(KEY_CUSTOMER_SETTING_COMPANY_ID, customerInfo.getCompany().getCompany_id());
        // The company's first-time-offer value is saved under discValue, the same key the disc
        // argument of setSharedPreferenceCompanySetting writes.
        editor.putFloat(KEY_CUSTOMER_SETTING_DISC_VALUE, (float) customerInfo.getCompany().getFirst_time_offer());
        editor.putString(KEY_CUSTOMER_SETTING_COMPANY_EMAIL, customerInfo.getCompany().getCompany_complaints_email());
        editor.putString(KEY_CUSTOMER_SETTING_COMPANY_PAYMENT_GATEWAY, customerInfo.getCompany().getPayment_gateway());
        editor.putInt(KEY_CUSTOMER_SETTING_COMPANY_GATEWAY_PAYMENT_ID, customerInfo.getCompany().getGateway_payment_id());
        // Written as false; nothing from the response is read for this key.
        editor.putBoolean(KEY_CUSTOMER_SETTING_USER_TWILIO_ACCOUNT, false);
        // The user's time zone is used when it is non-null and non-empty. Unlike the currency
        // check there is no trim, so a value of one space is kept as it is. Otherwise the time
        // zone from the company's date-time format is stored.
        if (customerInfo.getUser_timezone() != null && !customerInfo.getUser_timezone().equalsIgnoreCase(""))
            editor.putString(KEY_CUSTOMER_SETTING_TIME_ZONE, customerInfo.getUser_timezone());
        else
            editor.putString(KEY_CUSTOMER_SETTING_TIME_ZONE, customerInfo.getDateTime_format().getTime_zone());

        // Both lines write the same key in one editor, so only the later value, the language from
        // LocaleManager, is saved.
        editor.putString(KEY_CUSTOMER_SETTING_COMPANY_LANGUAGE, Constants.DEFAULT_LANGUAGE);
        editor.putString(KEY_CUSTOMER_SETTING_COMPANY_LANGUAGE, LocaleManager.getLanguagePref(context));
        // The first-time-offer and promo-code flags arrive as ints and are stored with putInt.
        editor.putInt(KEY_CUSTOMER_IS_FIRST_TIME_OFFER_ENABLE, customerInfo.getIsFirstTimeOfferEnable());
        editor.putInt(KEY_CUSTOMER_IS_PROMO_CODE_ENABLE, customerInfo.getIsPromoCodeEnable());
        editor.putBoolean(KEY_CUSTOMER_INCLUDE_TAX, customerInfo.getCompany().isInclude_tax());
        editor.putBoolean(Key_CUSTOMER_IS_FIELDWORKER, customerInfo.isUniversal_login());

        editor.putString(KEY_CUSTOMER_BUSINESS_TYPE, customerInfo.getCompany().getBusiness_type());
        editor.putString(KEY_CUSTOMER_SEND_FIELDWORKER_LOCATION_EVERY, customerInfo.getSend_fieldworker_location_every());
        editor.putString(KEY_CUSTOMER_SEND_FIELDWORKER_LOCATION_TIME_UNIT, customerInfo.getSend_fieldworker_location_time_unit());
        editor.putBoolean(KEY_CUSTOMER_SHOW_CONTRACTOR_NAME, customerInfo.isShow_contractor_name());

        // Also written by setSharedPreferenceCompanyFlags; the later of the two calls decides the
        // stored value.
        editor.putBoolean(KEY_CUSTOMER_AT_LEAST_ONE_PROPERTY_REQUIRED, customerInfo.isAt_least_one_property_required());
        // These three cancellation values are also written by the first
        // setSharedPreferenceCompanySetting overload, so whichever call runs last decides what is
        // stored.
        editor.putBoolean(KEY_CUSTOMER_ALLOW_MINIMUM_TIME_REQUIRED_BEFORE_CANCELATION, customerInfo.isAllow_minimum_time_required_before_cancelation());
        editor.putString(KEY_CUSTOMER_MIN_TIME_REQUIRED_FOR_CANCELATION, customerInfo.getMin_time_required_for_cancelation());
        editor.putString(KEY_CUSTOMER_CANCEL_TEXT_FOR_CUSTOMER, customerInfo.getCancel_text_for_customer());
        editor.apply();
    }

    /**
     * Updates only the customer id in CUSTOMER_SETTING and leaves every other setting in place.
     */
    public static void setSharedPreferenceCustomerId(Context context, int customer_id) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_CUSTOMER_SETTING_CUSTOMER_ID, customer_id);
        editor.apply();
    }

    /**
     * Returns 0 when no company id has been stored, for example after logout has cleared the
     * settings file.
     */
    public static int getSharedPreferenceCustomerCompanyId(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE)
                .getInt(KEY_CUSTOMER_SETTING_COMPANY_ID, 0);
    }

    /**
     * Returns an empty string when no company name has been stored.
     */
    public static String getSharedPreferenceCustomerCompanyName(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE)
                .getString(KEY_CUSTOMER_SETTING_COMPANY_NAME, "");
    }

    /**
     * First overload. Its argument order puts is_first_time_offer_enable before
     * is_promo_code_enable, the reverse of the second overload, so callers moving between the two
     * must reorder those two int flags. Besides the keys both overloads share, it also writes the
     * fieldworker location and cancellation settings, but not the payment methods message.
     */
    public static void setSharedPreferenceCompanySetting(Context context, String currency_symbol, String currency_acronym,
                                                         String vat_name, float vat_value, float disc, String publicAPIKey,
                                                         String api_login_key, String payresult_payment_gateway,
                                                         int gateway_payment_id, String date_format, String time_format,
                                                         String time_zone, int is_first_time_offer_enable, int is_promo_code_enable,
                                                         String google_maps_api_key_for_mobile, String send_fieldworker_location_every,
                                                         String send_fieldworker_location_time_unit, boolean showContractorName, boolean allow_minimum_time_required_before_cancelation, String min_time_required, String cancel_text_for_customer) {
        // Any exception is caught and printed. Because apply comes last in the block, a throw
        // before it, such as from a null context, leaves none of this call's values saved and does
        // not crash the caller.
        try {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_CUSTOMER_SETTING_PUBLIC_API_KEY, publicAPIKey);
            editor.putString(KEY_CUSTOMER_SETTING_GOOGLE_MAP_API_KEY, google_maps_api_key_for_mobile);
            editor.putString(KEY_CUSTOMER_SETTING_API_LOGIN_KEY, api_login_key);
            editor.putString(KEY_CUSTOMER_SETTING_COMPANY_PAYMENT_GATEWAY, payresult_payment_gateway);
            editor.putInt(KEY_CUSTOMER_SETTING_COMPANY_GATEWAY_PAYMENT_ID, gateway_payment_id);

            // The same fallback as at login: a null or blank symbol is replaced by the acronym, so
            // symbol null with acronym "EUR" stores "EUR" as the symbol.
            if (currency_symbol != null && !currency_symbol.trim().equalsIgnoreCase(""))
                editor.putString(KEY_CUSTOMER_SETTING_CURRENCY_SYMBOL, currency_symbol);
            else
                editor.putString(KEY_CUSTOMER_SETTING_CURRENCY_SYMBOL, currency_acronym);

            // A blank or null acronym leaves the previously stored acronym untouched.
            if (currency_acronym != null && !currency_acronym.trim().equalsIgnoreCase(""))
                editor.putString(KEY_CUSTOMER_SETTING_CURRENCY_ACRONYM, currency_acronym);
            editor.putString(KEY_CUSTOMER_SETTING_DATE_FORMAT, date_format);
            editor.putString(KEY_CUSTOMER_SETTING_TIME_FORMAT, time_format);
            // The time zone is stored as given, without the user-versus-company fallback the login
            // setter applies; a null removes the key.
            editor.putString(KEY_CUSTOMER_SETTING_TIME_ZONE, time_zone);
            editor.putString(KEY_CUSTOMER_SETTING_VAT_NAME, vat_name);
            editor.putFloat(KEY_CUSTOMER_SETTING_VAT_VALUE, vat_value);
            editor.putFloat(KEY_CUSTOMER_SETTING_DISC_VALUE, disc);
            editor.putInt(KEY_CUSTOMER_IS_FIRST_TIME_OFFER_ENABLE, is_first_time_offer_enable);
            editor.putInt(KEY_CUSTOMER_IS_PROMO_CODE_ENABLE, is_promo_code_enable);

            editor.putString(KEY_CUSTOMER_SEND_FIELDWORKER_LOCATION_EVERY, send_fieldworker_location_every);
            editor.putString(KEY_CUSTOMER_SEND_FIELDWORKER_LOCATION_TIME_UNIT, send_fieldworker_location_time_unit);
            editor.putBoolean(KEY_CUSTOMER_SHOW_CONTRACTOR_NAME, showContractorName);

            editor.putBoolean(KEY_CUSTOMER_ALLOW_MINIMUM_TIME_REQUIRED_BEFORE_CANCELATION, allow_minimum_time_required_before_cancelation);
            editor.putString(KEY_CUSTOMER_MIN_TIME_REQUIRED_FOR_CANCELATION, min_time_required);
            editor.putString(KEY_CUSTOMER_CANCEL_TEXT_FOR_CUSTOMER, cancel_text_for_customer);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Second overload. It writes the payment methods page message instead of the fieldworker
     * location and cancellation values, which therefore keep whatever an earlier call stored. Its
     * last three arguments are the message, then the promo flag, then the first-time-offer flag.
     */
    public static void setSharedPreferenceCompanySetting(Context context, String currency_symbol, String currency_acronym,
                                                         String vat_name, float vat_value, float disc, String publicAPIKey,
                                                         String api_login_key, String payresult_payment_gateway,
                                                         int gateway_payment_id, String date_format, String time_format,
                                                         String time_zone, String new_payment_methods_page_message,
                                                         int is_promo_code_enable, int is_first_time_offer_enable,
                                                         String google_maps_api_key_for_mobile) {
        // Same catch-and-print handling as the first overload: a failure before apply saves
        // nothing from this call.
        try {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_CUSTOMER_SETTING_PUBLIC_API_KEY, publicAPIKey);
            editor.putString(KEY_CUSTOMER_SETTING_GOOGLE_MAP_API_KEY, google_maps_api_key_for_mobile);
            editor.putString(KEY_CUSTOMER_SETTING_API_LOGIN_KEY, api_login_key);
            editor.putString(KEY_CUSTOMER_SETTING_COMPANY_PAYMENT_GATEWAY, payresult_payment_gateway);
            editor.putInt(KEY_CUSTOMER_SETTING_COMPANY_GATEWAY_PAYMENT_ID, gateway_payment_id);

            // The symbol falls back to the acronym exactly as in the first overload, and a blank
            // acronym is again left unwritten.
            if (currency_symbol != null && !currency_symbol.trim().equalsIgnoreCase(""))
                editor.putString(KEY_CUSTOMER_SETTING_CURRENCY_SYMBOL, currency_symbol);
            else
                editor.putString(KEY_CUSTOMER_SETTING_CURRENCY_SYMBOL, currency_acronym);

            if (currency_acronym != null && !currency_acronym.trim().equalsIgnoreCase(""))
                editor.putString(KEY_CUSTOMER_SETTING_CURRENCY_ACRONYM, currency_acronym);
            editor.putString(KEY_CUSTOMER_SETTING_DATE_FORMAT, date_format);
            editor.putString(KEY_CUSTOMER_SETTING_TIME_FORMAT, time_format);
            editor.putString(KEY_CUSTOMER_SETTING_TIME_ZONE, time_zone);
            editor.putString(KEY_CUSTOMER_SETTING_VAT_NAME, vat_name);
            editor.putFloat(KEY_CUSTOMER_SETTING_VAT_VALUE, vat_value);
            editor.putFloat(KEY_CUSTOMER_SETTING_DISC_VALUE, disc);
            editor.putString(KEY_CUSTOMER_SETTING_PAYMENT_METHODS_MESSAGE, new_payment_methods_page_message);
            editor.putInt(KEY_CUSTOMER_IS_PROMO_CODE_ENABLE, is_promo_code_enable);
            editor.putInt(KEY_CUSTOMER_IS_FIRST_TIME_OFFER_ENABLE, is_first_time_offer_enable);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the company's feature flags and address labels into CUSTOMER_SETTING with a single
     * apply. Each argument maps to one key; newTypeServiceView goes to
     * NEW_SERVICE_VIEW_DISPLAY_TYPE and newIcon to SHOW_SEARCH_ICON_IN_SERVICE_LIST. include_tax
     * and is_at_least_one_property_required overwrite the values the login setter stored.
     */
    public static void setSharedPreferenceCompanyFlags(Context context, boolean show_property_type
            , boolean upload_image_forms, boolean upload_image_mandatory, boolean newTypeServiceView, boolean newIcon,
                                                       boolean include_tax, boolean show_payment_forms, boolean show_free_parking,
                                                       String address_label, String second_address_label, boolean is_enable_second_address, String third_address_label, boolean is_enable_third_address,
                                                       boolean is_multiple_bookings, boolean is_at_least_one_property_required, boolean isShow_customer_forms, String upload_img_note) {
        // Exceptions are caught and printed; a throw before apply leaves none of these flags
        // saved.
        try {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHOW_PROPERTY_TYPE, show_property_type);
            editor.putBoolean(KEY_UPLOAD_IMAGE_FORMS, upload_image_forms);
            editor.putBoolean(KEY_UPLOAD_IMAGE_MANDATORY, upload_image_mandatory);
            editor.putBoolean(NEW_SERVICE_VIEW_DISPLAY_TYPE, newTypeServiceView);
            editor.putBoolean(SHOW_SEARCH_ICON_IN_SERVICE_LIST, newIcon);
            editor.putBoolean(KEY_CUSTOMER_INCLUDE_TAX, include_tax);
            editor.putBoolean(KEY_CUSTOMER_VIEW_PAYMENT_FORM, show_payment_forms);
            editor.putBoolean(KEY_CUSTOMER_SHOW_FREE_PARKING, show_free_parking);
            // Labels are strings and a null one removes its key. The enable flags for the second
            // and third address are separate booleans, so a label can be stored while its address
            // is disabled.
            editor.putString(KEY_CUSTOMER_ADDRESS_LABEL, address_label);
            editor.putString(KEY_CUSTOMER_SECOND_ADDRESS_LABEL, second_address_label);
            editor.putBoolean(KEY_CUSTOMER_ENABLE_SECOND_ADDRESS, is_enable_second_address);
            editor.putString(KEY_CUSTOMER_THIRD_ADDRESS_LABEL, third_address_label);
            editor.putBoolean(KEY_CUSTOMER_ENABLE_THIRD_ADDRESS, is_enable_third_address);
            editor.putBoolean(KEY_CUSTOMER_MULTIPLE_BOOKINGS, is_multiple_bookings);
            editor.putBoolean(KEY_CUSTOMER_AT_LEAST_ONE_PROPERTY_REQUIRED, is_at_least_one_property_required);
            editor.putBoolean(KEY_CUSTOMER_IS_SHOW_CUSTOMER_FORMS, isShow_customer_forms);
            editor.putString(KEY_CUSTOMER_UPLOAD_TEXT_NOTE, upload_img_note);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the company's identity and contact values into CUSTOMER_SETTING. access_code goes
     * under the same key as the login access token and replaces it. mobile and phone go to the
     * mobile1updated and phone1updated keys, replacing the values saved at login.
     */
    public static void setSharedPreferenceCompanyInfo(Context context, String access_code, String company_logo,
                                                      String company_name, String mobile, String phone, String company_email,
                                                      boolean use_twilio_account, int company_id, boolean includeTax,
                                                      String businessType) {
        // Exceptions are caught and printed; a throw before apply leaves none of these values
        // saved.
        try {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_CUSTOMER_SETTING_ACCESS_TOKEN, access_code);
            editor.putString(KEY_CUSTOMER_SETTING_COMPANY_LOGO, company_logo);
            editor.putString(KEY_CUSTOMER_SETTING_COMPANY_NAME, company_name);
            editor.putString(KEY_CUSTOMER_SETTING_MOBILE_1_UPDATED, mobile);
            editor.putString(KEY_CUSTOMER_SETTING_PHONE_1_UPDATED, phone);
            editor.putString(KEY_CUSTOMER_SETTING_COMPANY_EMAIL, company_email);
            editor.putInt(KEY_CUSTOMER_SETTING_COMPANY_ID, company_id);
            editor.putBoolean(KEY_CUSTOMER_SETTING_USER_TWILIO_ACCOUNT, false);
            editor.putBoolean(KEY_CUSTOMER_INCLUDE_TAX, includeTax);
            editor.putString(KEY_CUSTOMER_BUSINESS_TYPE, businessType);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears three files: CUSTOMER_SETTING, then CUSTOMER_ADDRESS and customer_contact. The last
     * two run even if the first clear throws, since its exception is caught. The current, home and
     * work places, promo code, payment, search history, tooltip and temp_service files are not
     * touched here.
     */
    public static void clearSharedPreferenceCustomerSettings(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Each of these catches its own exceptions, so a failure in one does not stop the other
        // from running.
        clearSharedPreferenceCustomerAddress(context);
        clearSharedPreferenceCustomerContact(context);
    }

    /**
     * The email, the avatar and the first-time-offer flag all sit in CUSTOMER_SETTING, so logout
     * clears them together with the rest of the settings.
     */
    public static void setSharedPreferenceCustomerEmail(Context context, String email) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_CUSTOMER_SETTING_EMAIL, email);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setSharedPreferenceCustomerAvatar(Context context, String avatar) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_CUSTOMER_SETTING_AVATAR, avatar);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Boolean stored under FirstTimeOffer, separate from the int is_first_time_offer_enable and
     * the float discValue keys.
     */
    public static void setSharedPreferenceCustomerFirstTimeOffer(Context context, boolean firstTimeOffer) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_CUSTOMER_SETTING_FIRST_TIME_OFFER, firstTimeOffer);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the stored symbol, which after the setters' fallback may actually be the currency
     * acronym; an empty string when nothing is stored.
     */
    public static String getSharedPreferenceCustomerCurrencySymbol(Context context) {
        String symbol = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE)
                .getString(KEY_CUSTOMER_SETTING_CURRENCY_SYMBOL, "");

        return symbol;
    }

    /**
     * Both flags are written together but independently of each other; nothing here stops both
     * being true or both false.
     */
    public static void setSharedPreferenceCustomerLogin(Context context, boolean account, boolean booking) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_CUSTOMER_SETTING_LOGIN_AS_ACCOUNT, account);
            editor.putBoolean(KEY_CUSTOMER_SETTING_LOGIN_AS_BOOKING, booking);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both login-mode getters default to false, which is also their state after the settings file
     * is cleared.
     */
    public static boolean getSharedPreferenceCustomerLoginAsAccount(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE)
                .getBoolean(KEY_CUSTOMER_SETTING_LOGIN_AS_ACCOUNT, false);
    }

    public static boolean getSharedPreferenceCustomerLoginAsBooking(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE)
                .getBoolean(KEY_CUSTOMER_SETTING_LOGIN_AS_BOOKING, false);
    }

    /**
     * Writes the customer's address into CUSTOMER_ADDRESS with a single apply. The customer id is
     * stored here too, under customer_id, separately from the copy in CUSTOMER_SETTING, so
     * updating one does not change the other.
     */
    public static void setSharedPreferenceCustomerAddress(Context context, int customerId, String unit_lot_number,
                                                          String street_name, String street_no,
                                                          String suburb, String postcode, String state, String country,
                                                          String country_code, String city_name, int city_id) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_ADDRESS, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_CUSTOMER_SETTING_ADDRESS_UNIT_LOT_NUMBER, unit_lot_number);
            editor.putString(KEY_CUSTOMER_SETTING_ADDRESS_STREET_NAME, street_name);
            editor.putString(KEY_CUSTOMER_SETTING_ADDRESS_STREET_NO, street_no);
            editor.putString(KEY_CUSTOMER_SETTING_ADDRESS_POSTCODE, postcode);
            editor.putString(KEY_CUSTOMER_SETTING_ADDRESS_SUBURB, suburb);
            editor.putString(KEY_CUSTOMER_SETTING_ADDRESS_STATE, state);
            editor.putString(KEY_CUSTOMER_SETTING_ADDRESS_COUNTRY, country);
            editor.putString(KEY_CUSTOMER_SETTING_ADDRESS_COUNTRY_CODE, country_code);
            editor.putString(KEY_CUSTOMER_SETTING_ADDRESS_CITY, city_name);
            editor.putInt(KEY_CUSTOMER_SETTING_ADDRESS_CITY_ID, city_id);
            editor.putInt(KEY_CUSTOMER_SETTING_CUSTOMER_ID, customerId);
            editor.apply();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties CUSTOMER_ADDRESS, including its customer id copy; exceptions are caught and printed.
     */
    public static void clearSharedPreferenceCustomerAddress(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_ADDRESS,
                    MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the stored code only while its validity flag is true, and a missing flag counts as
     * true. For example, stored "SAVE10" with the flag false returns an empty string, and with
     * nothing stored the result is also an empty string. Each call logs the code and flag at info
     * level.
     */
    public static String getSharedPreferencePromoCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_PROMO_CODE, MODE_PRIVATE);
        Log.i("KEY_PROMO_CODE", prefs.getString(KEY_PROMO_CODE, "") + " " + prefs.getBoolean(KEY_PROMO_CODE_IS_VALID, true));
        return prefs.getBoolean(KEY_PROMO_CODE_IS_VALID, true) ? prefs.getString(KEY_PROMO_CODE, "") : "";
    }

    /**
     * If code equals the stored one, ignoring case, it is rewritten only while still valid, which
     * can change its letter case. An invalid stored code stays invalid. A different code replaces
     * the stored one, and resets the flag to true, only when none is stored or the stored one was
     * marked invalid; otherwise nothing is written. A null code throws inside the try, so nothing
     * is written.
     */
    public static void setSharedPreferencePromoCode(Context context, String code) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_PROMO_CODE, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // A missing flag reads as true, the same default the getter uses.
            boolean was_valid = prefs.getBoolean(KEY_PROMO_CODE_IS_VALID, true);
            // Example: stored "save10" and valid, a call with "SAVE10" rewrites it as "SAVE10". If
            // the stored "save10" is invalid, the same call writes nothing and the getter keeps
            // returning an empty string.
            if (code.equalsIgnoreCase(prefs.getString(KEY_PROMO_CODE, ""))) {
                if (was_valid) editor.putString(KEY_PROMO_CODE, code);
            } else {
                // Example: stored "A" and valid, a call with "B" writes nothing and the getter
                // still returns "A". After clearSharedPreferencePromoCode, contains is false, so
                // "B" is stored and marked valid.
                if (!was_valid || !prefs.contains(KEY_PROMO_CODE)) {
                    editor.putString(KEY_PROMO_CODE, code);
                    editor.putBoolean(KEY_PROMO_CODE_IS_VALID, true);
                }
            }
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the stored code invalid only when code matches it ignoring case; any other code leaves
     * the flag as it is. Afterwards the getter returns an empty string and
     * setSharedPreferencePromoCode accepts a different code again. A null code throws inside the
     * try and is printed.
     */
    public static void setSharedPreferenceNotValidPromoCode(Context context, String code) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_PROMO_CODE, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            if (code.equalsIgnoreCase(prefs.getString(KEY_PROMO_CODE, ""))) {
                editor.putBoolean(KEY_PROMO_CODE_IS_VALID, false);
            }
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes both the code and its flag, so the next setSharedPreferencePromoCode call stores any
     * code and marks it valid.
     */
    public static void clearSharedPreferencePromoCode(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_PROMO_CODE, MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null context makes the call do nothing, without an error. It writes only the unprefixed
     * primary keys; the person title and property type keys are not written by this method.
     */
    public static void setSharedPreferenceCustomerPrimaryContact(Context context, String first_name, String last_name
            , String email1, String email2, String email3, String phone1, String phone2, String phone3, String mobile1, String mobile2, String mobile3) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_CONTACT, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_CUSTOMER_PRIMARY_CONTACT_FIRST_NAME, first_name);
            editor.putString(KEY_CUSTOMER_PRIMARY_CONTACT_LAST_NAME, last_name);
            editor.putString(KEY_CUSTOMER_PRIMARY_CONTACT_EMAIL1, email1);
            editor.putString(KEY_CUSTOMER_PRIMARY_CONTACT_EMAIL2, email2);
            editor.putString(KEY_CUSTOMER_PRIMARY_CONTACT_EMAIL3, email3);
            editor.putString(KEY_CUSTOMER_PRIMARY_CONTACT_PHONE1, phone1);
            editor.putString(KEY_CUSTOMER_PRIMARY_CONTACT_PHONE2, phone2);
            editor.putString(KEY_CUSTOMER_PRIMARY_CONTACT_PHONE3, phone3);
            editor.putString(KEY_CUSTOMER_PRIMARY_CONTACT_MOBILE1, mobile1);
            editor.putString(KEY_CUSTOMER_PRIMARY_CONTACT_MOBILE2, mobile2);
            editor.putString(KEY_CUSTOMER_PRIMARY_CONTACT_MOBILE3, mobile3);
            editor.apply();
        }
    }

    /**
     * Same null-context guard. Writes the s_ keys, id included, without touching the primary or
     * ss_ values in the shared file.
     */
    public static void setSharedPreferenceCustomerSecondaryContact(Context context, String id, String first_name, String last_name
            , String email1, String email2, String email3, String phone1, String phone2, String phone3, String mobile1, String mobile2, String mobile3) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_CONTACT, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_CUSTOMER_SECONDARY_CONTACT_ID, id);
            editor.putString(KEY_CUSTOMER_SECONDARY_CONTACT_FIRST_NAME, first_name);
            editor.putString(KEY_CUSTOMER_SECONDARY_CONTACT_LAST_NAME, last_name);

            editor.putString(KEY_CUSTOMER_SECONDARY_CONTACT_EMAIL1, email1);
            editor.putString(KEY_CUSTOMER_SECONDARY_CONTACT_EMAIL2, email2);
            editor.putString(KEY_CUSTOMER_SECONDARY_CONTACT_EMAIL3, email3);
            editor.putString(KEY_CUSTOMER_SECONDARY_CONTACT_PHONE1, phone1);
            editor.putString(KEY_CUSTOMER_SECONDARY_CONTACT_PHONE2, phone2);
            editor.putString(KEY_CUSTOMER_SECONDARY_CONTACT_PHONE3, phone3);
            editor.putString(KEY_CUSTOMER_SECONDARY_CONTACT_MOBILE1, mobile1);
            editor.putString(KEY_CUSTOMER_SECONDARY_CONTACT_MOBILE2, mobile2);
            editor.putString(KEY_CUSTOMER_SECONDARY_CONTACT_MOBILE3, mobile3);
            editor.apply();
        }
    }

    /**
     * Writes the ss_ keys; otherwise identical to the secondary contact setter, including the
     * silent return on a null context.
     */
    public static void setSharedPreferenceCustomerSecondSecondaryContact(Context context, String id, String first_name, String last_name
            , String email1, String email2, String email3, String phone1, String phone2, String phone3, String mobile1, String mobile2, String mobile3) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_CONTACT, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_ID, id);
            editor.putString(KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_FIRST_NAME, first_name);
            editor.putString(KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_LAST_NAME, last_name);

            editor.putString(KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_EMAIL1, email1);
            editor.putString(KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_EMAIL2, email2);
            editor.putString(KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_EMAIL3, email3);
            editor.putString(KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_PHONE1, phone1);
            editor.putString(KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_PHONE2, phone2);
            editor.putString(KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_PHONE3, phone3);
            editor.putString(KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_MOBILE1, mobile1);
            editor.putString(KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_MOBILE2, mobile2);
            editor.putString(KEY_CUSTOMER_SECOND_SECONDARY_CONTACT_MOBILE3, mobile3);
            editor.apply();
        }
    }

    /**
     * Clears all three contacts at once, since they share one file; exceptions are caught and
     * printed.
     */
    public static void clearSharedPreferenceCustomerContact(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_CUSTOMER_CONTACT, MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties the temp_service file through apply and logs an info line. The file name is a
     * literal repeated in saveTempService and getTempService, so all three must keep the same
     * string.
     */
    public static void clearTempService(Context context) {
        SharedPreferences.Editor editor;
        try {
            Log.i("ssssssssss", "clearTempService: ");
            editor = context.getSharedPreferences("temp_service", MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // The service list is stored as a Base64-encoded marshalled Bundle
    public static void saveTempService(Context context, ArrayList<NewBookingServices> tempService) {
        // Clearing first drops any other keys left in the file. The clear reaches memory at once
        // through apply, so the commit below writes only the new list.
        clearTempService(context);
        SharedPreferences.Editor editor = context.getSharedPreferences("temp_service", MODE_PRIVATE).edit();
        Bundle bundle = new Bundle();
        // The list is stored under "bookingService", the same key getTempService reads back.
        bundle.putParcelableArrayList("bookingService", tempService);
        bundle.putParcelableArrayList("bookingService", tempService);
        // Base64.DEFAULT is used both here and in getTempService, so the saved string decodes to
        // the same bytes.
        String serializedBundle = Base64.encodeToString(bundleToBytes(bundle), Base64.DEFAULT);
        // commit writes synchronously on the calling thread, unlike the apply calls used elsewhere
        // in this class.
        editor.putString("temp_service_list", serializedBundle).commit();
    }

    /**
     * Returns null when nothing is stored or the stored string is empty; otherwise decodes the
     * bytes back into a Bundle and returns its bookingService list. Base64.decode throws on
     * malformed input, and nothing here catches it.
     */
    public static ArrayList<NewBookingServices> getTempService(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("temp_service", MODE_PRIVATE);
        String serialized = prefs.getString("temp_service_list", "");
        if (TextUtils.isEmpty(serialized))
            return null;
        // The Context's class loader lets the Bundle rebuild NewBookingServices objects from the
        // parcel data.
        return bytesToBundle(Base64.decode(serialized, Base64.DEFAULT), context).getParcelableArrayList("bookingService");
    }

    /**
     * Writes the Bundle into a pooled Parcel and takes its raw bytes. The bytes are read before
     * recycle because a recycled Parcel goes back to the pool and must not be used again.
     */
    public static byte[] bundleToBytes(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * Reverses bundleToBytes, reading with the Context's class loader so the custom Parcelable
     * types in the Bundle can be created.
     */
    public static Bundle bytesToBundle(byte[] bytes, Context context) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data; resetting it to 0 lets
        // readBundle start from the first byte.
        parcel.setDataPosition(0);
        Bundle bundle = parcel.readBundle(context.getClassLoader());
        parcel.recycle();
        return bundle;
    }
}
