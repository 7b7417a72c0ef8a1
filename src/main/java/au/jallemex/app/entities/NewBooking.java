/*
 * Mutable holder for what the booking wizard collects across its pages. It only stores values: no
 * method validates, converts or combines them, except getEstimate_id, which turns its int into a
 * String. Fields without an initialiser read null, 0 or false until a page sets them, so readers
 * must allow for those defaults. Several pairs of similarly named fields are separate values, and
 * a few names are aliases of one field.
 */
package au.jallemex.app.entities;

import au.jallemex.app.db.table.AnswerAttachment;

import java.util.ArrayList;
import java.util.Date;

/**
 * The booking being made in the booking wizard.
 */
public class NewBooking {

    /**
     * Declared inside the class, but no field here holds a WorkType; ordinal 0 is residential and
     * 1 is commercial.
     */
    public enum WorkType {
        residential, commercial
    }

    // The booking's address, the customer's contact, and where the booking stands. The address
    // parts typed on the location page start empty: that page writes a typed part only over a
    // non-null one.
    private String bookingUnitNumber = "";
    /**
     * Unlike the typed address parts around it, the full street starts null, as do state, city,
     * extra details and both country fields.
     */
    private String bookingStreet;
    private String bookingStreetNumber = "";
    private String bookingStreetName = "";
    private String bookingSubUrb = "";
    private String bookingPostCode = "";
    private String bookingState;
    private String bookingCity;
    /**
     * The city id, latitude and longitude read 0 until set, so a point at 0, 0 cannot be told
     * apart from no location.
     */
    private int bookingCityId;
    private double bookingLatitude;
    private double bookingLongitude;
    /**
     * Has a setter but no getter in this class.
     */
    private String bookingExtraDetails;
    private String countryCode;
    private String countryName;
    /**
     * The contact fields read null until set; their setters come further down, after the parking
     * getter.
     */
    private String firstName;
    private String lastName;
    private String mobile1;
    /**
     * email1 is a separate field from email further down, and each has its own getter and setter.
     */
    private String email1;
    /**
     * In this class, addressSelected and mobileOrFixedSelected have setters only, and
     * selectPropertyAddress has a getter only.
     */
    private boolean addressSelected;
    private boolean selectPropertyAddress;
    private boolean mobileOrFixedSelected;
    /**
     * The ids below read 0 until set, so getEstimate_id turns an unset id into "0".
     */
    private int business_address_id;
    private boolean is_guest_user;
    private int customer_id;
    private String accessToken;
    private boolean from_unfinished_quote;
    private int estimate_id;
    private int booking_id;
    private int visit_id;

    public String getBookingUnitNumber() {
        return bookingUnitNumber;
    }

    public void setBookingUnitNumber(String bookingUnitNumber) {
        this.bookingUnitNumber = bookingUnitNumber;
    }

    public String getBookingStreet() {
        return bookingStreet;
    }

    public void setBookingStreet(String bookingStreet) {
        this.bookingStreet = bookingStreet;
    }

    public String getBookingStreetNumber() {
        return bookingStreetNumber;
    }

    public void setBookingStreetNumber(String bookingStreetNumber) {
        this.bookingStreetNumber = bookingStreetNumber;
    }

    public String getBookingStreetName() {
        return bookingStreetName;
    }

    public void setBookingStreetName(String bookingStreetName) {
        this.bookingStreetName = bookingStreetName;
    }

    public String getBookingSubUrb() {
        return bookingSubUrb;
    }

    public void setBookingSubUrb(String bookingSubUrb) {
        this.bookingSubUrb = bookingSubUrb;
    }

    public String getBookingPostCode() {
        return bookingPostCode;
    }

    public void setBookingPostCode(String bookingPostCode) {
        this.bookingPostCode = bookingPostCode;
    }

    public String getBookingState() {
        return bookingState;
    }

    public void setBookingState(String bookingState) {
        this.bookingState = bookingState;
    }

    public String getBookingCity() {
        return bookingCity;
    }

    public void setBookingCity(String bookingCity) {
        this.bookingCity = bookingCity;
    }

    public int getBookingCityId() {
        return bookingCityId;
    }

    public void setBookingCityId(int bookingCityId) {
        this.bookingCityId = bookingCityId;
    }

    public double getBookingLatitude() {
        return bookingLatitude;
    }

    public void setBookingLatitude(double bookingLatitude) {
        this.bookingLatitude = bookingLatitude;
    }

    public double getBookingLongitude() {
        return bookingLongitude;
    }

    public void setBookingLongitude(double bookingLongitude) {
        this.bookingLongitude = bookingLongitude;
    }

    public void setBookingExtraDetails(String bookingExtraDetails) {
        this.bookingExtraDetails = bookingExtraDetails;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobile1() {
        return mobile1;
    }

    public String getEmail1() {
        return email1;
    }

    public void setAddressSelected(boolean addressSelected) {
        this.addressSelected = addressSelected;
    }

    public boolean isSelectPropertyAddress() {
        return selectPropertyAddress;
    }

    public void setMobileOrFixedSelected(boolean mobileOrFixedSelected) {
        this.mobileOrFixedSelected = mobileOrFixedSelected;
    }

    public void setBusiness_address_id(int business_address_id) {
        this.business_address_id = business_address_id;
    }

    public void setIs_guest_user(boolean is_guest_user) {
        this.is_guest_user = is_guest_user;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isFrom_unfinished_quote() {
        return from_unfinished_quote;
    }

    public void setFrom_unfinished_quote(boolean from_unfinished_quote) {
        this.from_unfinished_quote = from_unfinished_quote;
    }

    public void setEstimate_id(int estimate_id) {
        this.estimate_id = estimate_id;
    }

    public void setBooking_id(int booking_id) {
        this.booking_id = booking_id;
    }

    public void setVisit_id(int visit_id) {
        this.visit_id = visit_id;
    }

    /**
     * The street number, as the contractor's address screens set it.
     */
    public void setStreetNumber(String streetNumber) {
        // Writes the same field as setBookingStreetNumber, and getStreetNumber reads it back, so
        // both names reach one street number.
        this.bookingStreetNumber = streetNumber;
    }
    /**
     * Declared mid-class; it stays null until setPackage_expiry_date, further down, is called.
     */
    private Date package_expiry_date;

    public Date getPackage_expiry_date() {
        return package_expiry_date;
    }

    // Set while the booking's contacts step is shown: the customer's details are then fetched anew.
    private boolean arriveContactFragment;
    // Answer photos uploaded while the booking is made, sent with it.
    private ArrayList<AnswerAttachment> answerAttachments = new ArrayList<>();

    public boolean isArriveContactFragment() {
        return arriveContactFragment;
    }

    public void setArriveContactFragment(boolean arriveContactFragment) {
        this.arriveContactFragment = arriveContactFragment;
    }

    /**
     * Returns the live list, not a copy, so callers add and remove attachments in place. It starts
     * as an empty list and has no setter here.
     */
    public ArrayList<AnswerAttachment> getAnswerAttachments() {
        return answerAttachments;
    }

    // What the wizard's pages add: services, times, repeats or a package, the billing address
    // and the booking's addresses, the property type, notes and parking.
    private java.util.ArrayList<NewBookingServices> newBookingServices;
    /**
     * Two plain longs with no unit fixed here; nothing in this class checks that endTime follows
     * startTime.
     */
    private long startTime;
    private long endTime;
    private boolean decide_later;
    private boolean free;
    private boolean showRecurEvery;
    /**
     * The date lists are held as org.json arrays, and the class stores the reference it is given,
     * so later changes to an array show through.
     */
    private org.json.JSONArray repeatedDates;
    private org.json.JSONArray package_start_dates;
    private org.json.JSONArray package_end_dates;
    /**
     * servicePackage, free and showRecurEvery have getters but no setters in this class.
     */
    private ServicePackage servicePackage;
    /**
     * streetName, subUrb and unitNumber are separate from bookingStreetName, bookingSubUrb and
     * bookingUnitNumber above, and have getters only here.
     */
    private String streetName;
    private String subUrb;
    private String unitNumber;
    private String email;
    private boolean as_booking_address;
    private String bookingPropertyTypeId;
    private String bookingPropertyType;
    private String propertyTypeID;
    private java.util.ArrayList<au.jallemex.app.db.table.BookingAddress> bookingAddresses;
    /**
     * Starts empty, not null, like the typed address parts.
     */
    private String instructions_note = "";
    private boolean free_parking;

    public String getAccessToken() {
        return accessToken;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    /**
     * The id of the booking being built at the server, as the forms send it.
     */
    public String getEstimate_id() {
        // If the id was never set this gives "0"; an id of 42 gives "42".
        return String.valueOf(estimate_id);
    }

    public int getVisit_id() {
        return visit_id;
    }

    public int getBooking_id() {
        return booking_id;
    }

    /**
     * Null until setNewBookingServices is called, unlike answerAttachments, which starts as an
     * empty list. The reference is stored and returned as it is.
     */
    public java.util.ArrayList<NewBookingServices> getNewBookingServices() {
        return newBookingServices;
    }

    public void setNewBookingServices(java.util.ArrayList<NewBookingServices> newBookingServices) {
        this.newBookingServices = newBookingServices;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isDecide_later() {
        return decide_later;
    }

    public void setDecide_later(boolean decide_later) {
        this.decide_later = decide_later;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isShowRecurEvery() {
        return showRecurEvery;
    }

    public void setRepeatedDates(org.json.JSONArray repeatedDates) {
        this.repeatedDates = repeatedDates;
    }

    public org.json.JSONArray getPackage_start_dates() {
        return package_start_dates;
    }

    public void setPackage_start_dates(org.json.JSONArray package_start_dates) {
        this.package_start_dates = package_start_dates;
    }

    public org.json.JSONArray getPackage_end_dates() {
        return package_end_dates;
    }

    public void setPackage_end_dates(org.json.JSONArray package_end_dates) {
        this.package_end_dates = package_end_dates;
    }

    public void setPackage_expiry_date(Date package_expiry_date) {
        this.package_expiry_date = package_expiry_date;
    }

    public ServicePackage getServicePackage() {
        return servicePackage;
    }

    /**
     * Reads streetName, not bookingStreetName. By contrast, getStreetNumber just below reads
     * bookingStreetNumber, the same field getBookingStreetNumber returns.
     */
    public String getStreetName() {
        return streetName;
    }

    public String getStreetNumber() {
        return bookingStreetNumber;
    }

    public String getSubUrb() {
        return subUrb;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isAs_booking_address() {
        return as_booking_address;
    }

    /**
     * bookingPropertyTypeId, bookingPropertyType and propertyTypeID are three separate fields;
     * only the first has both a getter and a setter here.
     */
    public String getBookingPropertyTypeId() {
        return bookingPropertyTypeId;
    }

    public void setBookingPropertyTypeId(String bookingPropertyTypeId) {
        this.bookingPropertyTypeId = bookingPropertyTypeId;
    }

    public String getBookingPropertyType() {
        return bookingPropertyType;
    }

    public void setPropertyTypeID(String propertyTypeID) {
        this.propertyTypeID = propertyTypeID;
    }

    /**
     * Returns the stored list itself, so a caller's changes show in this booking.
     */
    public java.util.ArrayList<au.jallemex.app.db.table.BookingAddress> getBookingAddresses() {
        return bookingAddresses;
    }

    public void setBookingAddresses(java.util.ArrayList<au.jallemex.app.db.table.BookingAddress> bookingAddresses) {
        this.bookingAddresses = bookingAddresses;
    }

    public String getInstructions_note() {
        return instructions_note;
    }

    public void setInstructions_note(String instructions_note) {
        this.instructions_note = instructions_note;
    }

    /**
     * free_parking has a getter but no setter in this class, and reads false until set.
     */
    public boolean is_free_parking() {
        return free_parking;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
    }

    /**
     * Declared at the end of the class; reads 0 until set.
     */
    private int payment_method_id;

    public int getPayment_method_id() {
        return payment_method_id;
    }

    public void setPayment_method_id(int payment_method_id) {
        this.payment_method_id = payment_method_id;
    }
}
