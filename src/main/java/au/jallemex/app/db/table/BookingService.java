package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * A service of a booking.
 */
public class BookingService {
    @SerializedName("id")
    private int id;
    @SerializedName("service_id")
    private int serviceID;
    @SerializedName("service_name")
    private String service_name;
    @SerializedName("clone")
    private int clone;
    @SerializedName("is_accepted")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_accepted;
    @SerializedName("is_rejected")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_rejected;

    public int getId() {
        return id;
    }

    public int getServiceID() {
        return serviceID;
    }

    public String getService_name() {
        return service_name;
    }

    public int getClone() {
        return clone;
    }

    public boolean isIs_accepted() {
        return is_accepted;
    }

    public boolean isIs_rejected() {
        return is_rejected;
    }

    public boolean getIs_accepted() {
        return is_accepted;
    }

    public boolean getIs_rejected() {
        return is_rejected;
    }

    @SerializedName("estimate_hours")
    private double estimate_hours;

    public double getEstimate_hours() {
        return estimate_hours;
    }

    // Set on a service added on the device and not yet taken by the server.
    @SerializedName("flag")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean flag;

    /**
     * Removes from the stored booking the services added on the device (flagged), after the
     * server refused the change.
     */
    public static void deleteServicesByFlagAndBookingID(int bookingId) {
        Booking booking = Booking.getByID(bookingId);
        if (booking == null || booking.getBookingService() == null)
            return;
        for (int i = booking.getBookingService().size() - 1; i >= 0; i--)
            if (booking.getBookingService().get(i).flag)
                booking.getBookingService().remove(i);
        booking.save();
    }

    public static BookingService getServiceByServiceIDAndClone(int bookingId, int serviceId, int clone) {
        Booking booking = Booking.getByID(bookingId);
        if (booking == null || booking.getBookingService() == null)
            return null;
        for (BookingService service : booking.getBookingService())
            if (service.serviceID == serviceId && service.clone == clone)
                return service;
        return null;
    }
}
