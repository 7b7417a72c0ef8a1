/*
 * Holds one service line of a booking as Gson reads it from the server, plus static helpers that
 * query and edit the services kept inside stored Booking rows. BookingService is not a Table, so
 * each helper loads a Booking with Booking.getByID and walks its getBookingService list.
 * getBooking is the exception and scans every booking from Booking.getAll.
 * deleteServicesByFlagAndBookingID changes that list in place and persists it with booking.save().
 * The transient expand field stays out of JSON and holds only on-screen state.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import au.jallemex.app.app.MainApplication;
import java.util.ArrayList;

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
    /**
     * One service id can appear more than once in a booking; the clone number tells the copies
     * apart, and getServiceByServiceIDAndClone needs both to pick one.
     */
    @SerializedName("clone")
    private int clone;
    /**
     * The server sends this as a number, and NumberToBooleanAdapter turns it into the boolean;
     * is_rejected below is read the same way.
     */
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
        // Walks from the end so that a removal does not shift the indexes still to be visited; a
        // forward loop would skip the element after each removed one.
        for (int i = booking.getBookingService().size() - 1; i >= 0; i--)
            if (booking.getBookingService().get(i).flag)
                booking.getBookingService().remove(i);
        // The list belongs to the Booking, so the removals last only once the booking itself is
        // saved.
        booking.save();
    }

    /**
     * Returns the first service whose serviceID and clone both match, or null when the booking,
     * its list or a match is missing; for example, serviceId 4 with clone 1 skips the entry 4/0.
     */
    public static BookingService getServiceByServiceIDAndClone(int bookingId, int serviceId, int clone) {
        Booking booking = Booking.getByID(bookingId);
        if (booking == null || booking.getBookingService() == null)
            return null;
        for (BookingService service : booking.getBookingService())
            if (service.serviceID == serviceId && service.clone == clone)
                return service;
        return null;
    }
    /**
     * Gson matches the JSON text against the constant names of ContractorServices.ChargeBY, which
     * are one_off, time and quantity.
     */
    @SerializedName("charge_by")
    private ContractorServices.ChargeBY chargeBY;
    @SerializedName("contractor_id")
    private int contractor_id;
    @SerializedName("display_name")
    private String display_name;
    @SerializedName("first_name")
    private String first_name;
    /**
     * Kept as text, so a caller must parse it before doing arithmetic.
     */
    @SerializedName("quantity")
    private String quantity;
    @SerializedName("service_manual")
    private String serviceManual;
    @SerializedName("booking_service_products")
    private ArrayList<BookingServiceProducts> bookingServiceProducts;

    public ContractorServices.ChargeBY getChargeBY() {
        return chargeBY;
    }

    public int getContractor_id() {
        return contractor_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getServiceManual() {
        return serviceManual;
    }

    public ArrayList<BookingServiceProducts> getBookingServiceProducts() {
        return bookingServiceProducts;
    }

    // Whether the row shows the whole description; kept on the item while the list is shown.
    private transient boolean expand;

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * The stored booking that holds this service.
     */
    public Booking getBooking() {
        // The cost grows with every stored booking times its services; the first booking holding a
        // service with the same id wins, and null comes back when none does.
        for (Booking booking : Booking.getAll()) {
            if (booking.getBookingService() != null) {
                for (BookingService service : booking.getBookingService()) {
                    if (service.id == id)
                        return booking;
                }
            }
        }
        return null;
    }

    /**
     * The signed-in user may edit the booking when one of its services is assigned to them.
     */
    public static boolean canEditBookingIfOneServiceAssignedToLoggedUser(int bookingId) {
        Booking booking = Booking.getByID(bookingId);
        // No signed-in user, no booking or no service list all give false.
        if (booking == null || booking.getBookingService() == null || MainApplication.getLoginUser() == null)
            return false;
        for (BookingService service : booking.getBookingService()) {
            // A contractor_id of 0 also grants editing; for example, services assigned to 5 and 0
            // give true for user 9.
            if (service.contractor_id == 0 || service.contractor_id == MainApplication.getLoginUser().getUser_id())
                return true;
        }
        return false;
    }

    /**
     * The booking may be edited once none of its services waits to be accepted.
     */
    public static boolean canEditBookingIfServicesIsAccepted(int bookingId) {
        Booking booking = Booking.getByID(bookingId);
        // A missing list gives false, but an empty list gives true, because the loop then never
        // runs.
        if (booking == null || booking.getBookingService() == null)
            return false;
        for (BookingService service : booking.getBookingService()) {
            // Only is_accepted is checked here; is_rejected plays no part.
            if (!service.is_accepted)
                return false;
        }
        return true;
    }

    /**
     * Holds the attribute values chosen for this service, or null when the JSON leaves them out.
     */
    @SerializedName("service_attribute_values")
    private ArrayList<ServiceAttributeValue> serviceAttributeValues;

    public ArrayList<ServiceAttributeValue> getServiceAttributeValues() {
        return serviceAttributeValues;
    }

    @SerializedName("price")
    private double price;

    public double getPrice() {
        return price;
    }
}
