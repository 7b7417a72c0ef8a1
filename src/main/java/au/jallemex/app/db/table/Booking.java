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
    @SerializedName("sync_status")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean syncStatus;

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

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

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
        for (Booking booking : bookings) {
            booking.setSyncStatus(true);
            if (booking.complaints != null) {
                for (Complaint complaint : booking.complaints) {
                    complaint.setBooking_id(booking.id);
                    complaint.save();
                }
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
        Calendar start = Calendar.getInstance();
        start.setTime(day);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        List<BookingDashboard> list = new ArrayList<>();
        for (Booking booking : getAll()) {
            if (booking.bookingMultipleDays != null && !booking.bookingMultipleDays.isEmpty()) {
                int count = 0;
                for (BookingMultipleDays visit : booking.bookingMultipleDays) {
                    count++;
                    if (visit.getDateStart() != null && !visit.getDateStart().before(start.getTime()) && visit.getDateStart().before(end.getTime()))
                        list.add(new BookingDashboard(booking, visit, visit.getDateStart(), visit.getDateEnd(), count));
                }
            } else if (booking.booking_start != null && !booking.booking_start.before(start.getTime()) && booking.booking_start.before(end.getTime())) {
                list.add(new BookingDashboard(booking, null, booking.booking_start, booking.booking_end, 1));
            }
        }
        return list;
    }

    // The invoice side of the booking: what the customer has paid so far, the invoice with its
    // payments, and the promo code the booking was made with.
    @SerializedName("amount_paid")
    private double paid_amount;
    @SerializedName("invoices")
    private Invoice invoices;
    @SerializedName("referral_code")
    private String referral_code;

    public double getPaid_amount() {
        return paid_amount;
    }

    public Invoice getInvoices() {
        return invoices;
    }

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
        dest.writeString(MainApplication.gson.toJson(this));
    }

    public static final Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return MainApplication.gson.fromJson(in.readString(), Booking.class);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };
}
