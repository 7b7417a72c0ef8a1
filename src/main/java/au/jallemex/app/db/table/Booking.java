/*
 * Maps a contractor's booking from the server's JSON through Gson, with its nested customer,
 * addresses, services, visit days and invoice. Stored copies are read with getByID and getAll and
 * written with save. Most static update methods load the stored copy by id, change one or two
 * fields and save it, and do nothing when the id isn't stored. getBookingsOfDay turns stored
 * bookings into dashboard entries for one day, and the Parcelable methods pass a booking between
 * screens as its Gson JSON.
 */
package au.jallemex.app.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.app.MainApplication;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A booking of the contractor, as get-all-bookings gives it; stored with its customer, addresses, services and visit days.
 */
public class Booking extends Table implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("booking_num")
    private String booking_num;
    @SerializedName("status")
    private String status;
    @SerializedName("customer")
    private Customer customer;
    @SerializedName("booking_start")
    private Date booking_start;
    @SerializedName("booking_end")
    private Date booking_end;
    @SerializedName("addresses")
    private ArrayList<BookingAddress> addresses;
    @SerializedName("booking_service")
    private ArrayList<BookingService> bookingService;
    @SerializedName("booking_multiple_days")
    private ArrayList<BookingMultipleDays> bookingMultipleDays;
    @SerializedName("quote")
    private double qoute;
    @SerializedName("sub_total")
    private double sub_total;
    @SerializedName("min_price")
    private double minPrice;
    @SerializedName("consider_min_price")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean considerMinPrice;
    @SerializedName("is_free")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_free;
    @SerializedName("contractor_share")
    private double mContractor_share;
    @SerializedName("business_type")
    private BusinessType business_type;
    @SerializedName("booking_distance")
    private double booking_distance;
    @SerializedName("is_change")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_change;
    @SerializedName("complaints")
    private ArrayList<Complaint> complaints;
    /**
     * True when the stored copy matches the server: saveBookings sets it for every incoming
     * booking, and setIsSyncByBookingID changes it for a stored one.
     */
    @SerializedName("sync_status")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean syncStatus;
    @SerializedName("amount_paid")
    private float paid_amount;
    @SerializedName("invoice")
    private Invoice invoices;

    public int getId() {
        return id;
    }

    public String getBooking_num() {
        return booking_num;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Customer getCustomer() {
        return customer;
    }

    public Date getBooking_start() {
        return booking_start;
    }

    public Date getBooking_end() {
        return booking_end;
    }

    public ArrayList<BookingAddress> getAddresses() {
        return addresses;
    }

    public ArrayList<BookingService> getBookingService() {
        return bookingService;
    }

    public ArrayList<BookingMultipleDays> getBookingMultipleDays() {
        return bookingMultipleDays;
    }

    public double getQoute() {
        return qoute;
    }

    public double getSub_total() {
        return sub_total;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public boolean getConsiderMinPrice() {
        return considerMinPrice;
    }

    public boolean getIs_free() {
        return is_free;
    }

    public double getmContractor_share() {
        return mContractor_share;
    }

    public BusinessType getBusiness_type() {
        return business_type;
    }

    public double getBooking_distance() {
        return booking_distance;
    }

    public boolean getIs_change() {
        return is_change;
    }

    public boolean isSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(boolean syncStatus) {
        this.syncStatus = syncStatus;
    }

    public float getPaid_amount() {
        return paid_amount;
    }

    public Invoice getInvoices() {
        return invoices;
    }

    /**
     * The id as text, so booking 7 has the key "7"; two bookings with the same id share one key.
     */
    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    /**
     * Gson reads the JSON strings "physical" and "virtual" into these constants by name; any other
     * string becomes null, so business_type can be null.
     */
    public enum BusinessType {
        physical, virtual
    }

    public static Booking getByID(int id) {
        return find(Booking.class, id);
    }

    public static List<Booking> getAll() {
        return all(Booking.class);
    }

    /**
     * Stores the server's bookings as they came, in step with the server, and the complaints
     * about them.
     */
    public static void saveBookings(ArrayList<Booking> bookings) {
        // Each booking in the list is changed in place before it is saved, so afterwards the
        // caller's objects show syncStatus true and no complaints.
        for (Booking booking : bookings) {
            booking.setSyncStatus(true);
            if (booking.complaints != null) {
                for (Complaint complaint : booking.complaints) {
                    // Each complaint gets the booking's id so it stays linked to the booking,
                    // which no longer carries it.
                    complaint.setBooking_id(booking.id);
                    complaint.save();
                }
                // Cleared before save so the stored booking does not also hold the complaints just
                // saved as their own rows.
                booking.complaints = null;
            }
            booking.save();
        }
    }

    /**
     * Marks whether the stored booking is in step with the server.
     */
    public static void setIsSyncByBookingID(int bookingId, boolean isSync) {
        Booking booking = getByID(bookingId);
        // An id with no stored booking is ignored, not created.
        if (booking != null) {
            booking.setSyncStatus(isSync);
            booking.save();
        }
    }

    /**
     * The booking's entries on one day: each visit day that starts that day, or the booking itself
     * when it has no visit days and starts that day. Counted from 1 in visit order.
     */
    public static List<BookingDashboard> getBookingsOfDay(Date day) {
        // start is midnight at the beginning of the given day, in the default time zone, and end
        // is the next midnight. For a day passed at 15:30, start is 00:00 that day and end is
        // 00:00 the next, and a visit starting exactly at that second 00:00 is left out.
        Calendar start = Calendar.getInstance();
        start.setTime(day);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        // Adding a calendar day rather than 24 hours keeps end at midnight on a daylight-saving
        // day that is 23 or 25 hours long.
        end.add(Calendar.DAY_OF_MONTH, 1);
        List<BookingDashboard> list = new ArrayList<>();
        // Every stored booking is read and filtered in memory, so the work grows with the number
        // of stored bookings.
        for (Booking booking : getAll()) {
            // When a booking has visit days, only those are matched and its own booking_start is
            // not checked, so a booking with visits never also appears as a plain entry.
            if (booking.bookingMultipleDays != null && !booking.bookingMultipleDays.isEmpty()) {
                int count = 0;
                for (BookingMultipleDays visit : booking.bookingMultipleDays) {
                    // count rises for every visit, matched or not, so the number is the visit's
                    // position in the booking's list. With visits on three days, the third day's
                    // entry is numbered 3 even when it is the only one shown.
                    count++;
                    // A visit without a start date is skipped but still counted.
                    if (visit.getDateStart() != null && !visit.getDateStart().before(start.getTime()) && visit.getDateStart().before(end.getTime()))
                        list.add(new BookingDashboard(booking, visit, visit.getDateStart(), visit.getDateEnd(), count));
                }
            } else if (booking.booking_start != null && !booking.booking_start.before(start.getTime()) && booking.booking_start.before(end.getTime())) {
                // A booking without visit days appears once, numbered 1 and with no visit, when
                // its own start falls within the day.
                list.add(new BookingDashboard(booking, null, booking.booking_start, booking.booking_end, 1));
            }
        }
        // Entries keep the order of getAll, not the order of their start times.
        return list;
    }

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

    /**
     * The base visit's job status, changed through updateTodayScheduledVisitJobStatus together
     * with job_status_time.
     */
    @SerializedName("scheduled_visit_job_status")
    private int scheduled_visit_job_status;
    @SerializedName("job_status_time")
    private Date job_status_time;
    @SerializedName("today_scheduled_visit_estimate_time_arrival")
    private String today_scheduled_visit_estimate_time_arrival;
    @SerializedName("unit_lot_number")
    private String unit_lot_number;
    @SerializedName("lat")
    private double lat;
    @SerializedName("lon")
    private double lon;
    // The booking's length in seconds.
    @SerializedName("booking_duration")
    private double booking_duration;
    // Minutes to drive to the booking, as last worked out.
    @SerializedName("real_travel_time")
    private int realTravelTime;

    public int getScheduled_visit_job_status() {
        return scheduled_visit_job_status;
    }

    public void setScheduled_visit_job_status(int scheduled_visit_job_status) {
        this.scheduled_visit_job_status = scheduled_visit_job_status;
    }

    public Date getJob_status_time() {
        return job_status_time;
    }

    public void setJob_status_time(Date job_status_time) {
        this.job_status_time = job_status_time;
    }

    public String getUnit_lot_number() {
        return unit_lot_number;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public double getBooking_duration() {
        return booking_duration;
    }

    public int getRealTravelTime() {
        return realTravelTime;
    }

    /**
     * Stores the booking as it is now, with its visit days. Called on a booking
     * (booking.updateBooking()) or with one (Booking.updateBooking(booking)): both do the same.
     */
    public void updateBooking() {
        updateBooking(this);
    }

    public static void updateBooking(Booking booking) {
        // Saves whatever this object holds now, visit days included, without reloading the stored
        // copy first.
        booking.save();
    }

    /**
     * The booking's own job status (its base visit) and when it changed.
     */
    public static void updateTodayScheduledVisitJobStatus(int status, int bookingId, Date time) {
        // Loads the stored copy instead of taking a Booking, so only the job status and its time
        // change and every other stored field stays as it was; an unknown id does nothing.
        Booking booking = getByID(bookingId);
        if (booking != null) {
            booking.scheduled_visit_job_status = status;
            booking.job_status_time = time;
            booking.save();
        }
    }

    public static void updateTodayScheduledVisitEstimateTimeArrival(int bookingId, String estimateTimeArrival) {
        Booking booking = getByID(bookingId);
        if (booking != null) {
            // The arrival estimate is kept as the text given; nothing here parses it.
            booking.today_scheduled_visit_estimate_time_arrival = estimateTimeArrival;
            booking.save();
        }
    }

    public static void updateRealTravelTime(int bookingId, int realTravelTime) {
        Booking booking = getByID(bookingId);
        if (booking != null) {
            // Same load, change and save as above; the stored status and visit days are untouched.
            booking.realTravelTime = realTravelTime;
            booking.save();
        }
    }
    @SerializedName("referral_code_discount")
    private double referral_code_discount;
    @SerializedName("refund")
    private double refund;
    @SerializedName("cancellation_fee")
    private double cancellation_fee;
    @SerializedName("call_out_fee")
    private double call_out_fee;
    @SerializedName("discount_included")
    private double discount_included;
    /**
     * Starts as an empty list, which Gson keeps when the JSON has no different_tax_rate; an
     * explicit JSON null replaces it with null.
     */
    @SerializedName("different_tax_rate")
    private ArrayList<BookingDifferentTaxRate> different_tax_rate = new ArrayList<>();
    /**
     * Boxed so that a missing or null expiry stays null rather than reading as 0.
     */
    @SerializedName("expiry")
    private Integer expiry;
    @SerializedName("created")
    private Date created;

    public double getReferral_code_discount() {
        return referral_code_discount;
    }

    public double getRefund() {
        return refund;
    }

    public double getCancellation_fee() {
        return cancellation_fee;
    }

    public double getCall_out_fee() {
        return call_out_fee;
    }

    public double getDiscount_included() {
        return discount_included;
    }

    public ArrayList<BookingDifferentTaxRate> getDifferent_tax_rate() {
        return different_tax_rate;
    }

    public Integer getExpiry() {
        return expiry;
    }

    public Date getCreated() {
        return created;
    }

    // What the booking is now: still a booking, an estimate or an invoice.
    public enum ConvertStatus {
        /**
         * As with BusinessType, Gson matches these names to the JSON text exactly, and an unknown
         * value reads as null.
         */
        booking, estimate, invoice
    }

    @SerializedName("convert_status")
    private ConvertStatus convert_status;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("update_booking_answers")
    private ArrayList<UpdateBookingAnswer> updateBookingAnswers;
    @SerializedName("why")
    private String why;
    @SerializedName("to_follow")
    private Date to_follow;
    @SerializedName("is_to_follow")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_to_follow;
    // Set when the status was changed on the device and waits to be sent.
    @SerializedName("change_status")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean change_status;
    @SerializedName("job_start_time")
    private Date job_start_time;
    @SerializedName("job_finish_time")
    private Date job_finish_time;
    @SerializedName("job_extra_comments")
    private String job_extra_comments;

    public ConvertStatus getConvert_status() {
        return convert_status;
    }

    public String getTimezone() {
        return timezone;
    }

    public ArrayList<UpdateBookingAnswer> getUpdateBookingAnswers() {
        return updateBookingAnswers;
    }

    public void setWhy(String why) {
        this.why = why;
    }

    public void setCall_out_fee(double call_out_fee) {
        this.call_out_fee = call_out_fee;
    }

    public void setCancellation_fee(double cancellation_fee) {
        this.cancellation_fee = cancellation_fee;
    }

    public void setTo_follow(Date to_follow) {
        this.to_follow = to_follow;
    }

    public void setIs_to_follow(boolean is_to_follow) {
        this.is_to_follow = is_to_follow;
    }

    public void setChange_status(boolean change_status) {
        this.change_status = change_status;
    }

    public void setBooking_end(Date booking_end) {
        this.booking_end = booking_end;
    }

    public void setJob_start_time(Date job_start_time) {
        this.job_start_time = job_start_time;
    }

    public void setJob_finish_time(Date job_finish_time) {
        this.job_finish_time = job_finish_time;
    }

    public void setJob_extra_comments(String job_extra_comments) {
        this.job_extra_comments = job_extra_comments;
    }

    /**
     * Stores the started job (its times and note) as sent to the server, with the visits as stored
     * (the started visit was stored just before).
     */
    public void updateStartJob() {
        // Takes the visit days from the stored copy, so the started visit saved just before is not
        // overwritten by this object's older list; with no stored copy, this object's own visit
        // days are saved.
        Booking stored = getByID(id);
        if (stored != null)
            bookingMultipleDays = stored.bookingMultipleDays;
        save();
    }
    @SerializedName("referral_code")
    private String referral_code;

    public String getReferral_code() {
        return referral_code;
    }

    /**
     * A booking goes between screens in an Intent ("booking" extra) as the same JSON it is stored as.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole booking as one JSON string with the shared Gson, and createFromParcel
        // reads exactly that one string back, so the two must change together; anything Gson does
        // not write is not carried.
        dest.writeString(MainApplication.gson.toJson(this));
    }

    public static final Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            // Builds a new Booking from the JSON rather than handing over the sender's object, so
            // changes made on the receiving screen reach storage only through a save.
            return MainApplication.gson.fromJson(in.readString(), Booking.class);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };

    public void setBooking_start(Date booking_start) {
        this.booking_start = booking_start;
    }

    public void setBookingMultipleDays(ArrayList<BookingMultipleDays> bookingMultipleDays) {
        this.bookingMultipleDays = bookingMultipleDays;
    }
    @SerializedName("description")
    private String description;
    @SerializedName("first_time_offer")
    private double first_time_offer;
    @SerializedName("free_parking")
    private int free_parking;
    @SerializedName("selected_properties")
    private ArrayList<BookingSelectedProperties> selectedProperties;
    @SerializedName("job_request")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean job_request;
    // When the booking was last stored from the server.
    @SerializedName("last_update")
    private Date last_update;

    public String getDescription() {
        return description;
    }

    public double getFirst_time_offer() {
        return first_time_offer;
    }

    public int getFree_parking() {
        return free_parking;
    }

    public ArrayList<BookingSelectedProperties> getSelectedProperties() {
        return selectedProperties;
    }

    public boolean isJob_request() {
        return job_request;
    }

    public Date getLast_update() {
        return last_update;
    }

    /**
     * Stores what the contractor earns on the booking.
     */
    public static void updateBookingContractorShare(int bookingId, double contractorShare) {
        Booking booking = getByID(bookingId);
        if (booking != null) {
            // Same load, change and save pattern: an unknown id is ignored and only the share
            // changes.
            booking.setmContractor_share(contractorShare);
            booking.save();
        }
    }

    public void setmContractor_share(double contractorShare) {
        this.mContractor_share = contractorShare;
    }

    /**
     * Changes this object only; the new subtotal reaches storage when the booking is saved.
     */
    public void setSub_total(double sub_total) {
        this.sub_total = sub_total;
    }
}
