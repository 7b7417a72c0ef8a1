/*
 * Stores complaints as Table rows keyed by id and answers each query by loading every row with
 * all(Complaint.class) and filtering in memory. getBooking follows booking_id to Booking.getByID
 * on each call, and setBooking_id lets a caller attach the complaint to a booking. The open and
 * closed lists split on status, which is compared to STATUS_OPEN without regard to case.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A complaint about a booking; it comes with its booking from the server.
 */
public class Complaint extends Table implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("booking_id")
    private int booking_id;
    @SerializedName("complaint_type")
    private String complaint_type;
    @SerializedName("description")
    private String description;
    @SerializedName("status")
    private String status;

    public int getId() {
        return id;
    }

    public int getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(int booking_id) {
        this.booking_id = booking_id;
    }

    public String getComplaint_type() {
        return complaint_type;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Any other status, null included, counts as closed.
     */
    public static final String STATUS_OPEN = "open";

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    public Booking getBooking() {
        return Booking.getByID(booking_id);
    }

    public static Complaint getComplaintByID(int id) {
        // Looks the row up by id through find and relies on Table for what happens when no row
        // exists.
        return find(Complaint.class, id);
    }

    /**
     * The complaints about one booking of the user's (every stored booking is the user's).
     */
    public static List<Complaint> getAllBookingComplaints(User user, int bookingId) {
        List<Complaint> list = new ArrayList<>();
        // A null user gives an empty list; any other user is not looked at further.
        if (user == null)
            return list;
        for (Complaint complaint : all(Complaint.class))
            if (complaint.booking_id == bookingId)
                list.add(complaint);
        return list;
    }

    public static long getComplaintsCount() {
        // Counts by loading every row.
        return all(Complaint.class).size();
    }

    public static List<Complaint> getOpenComplaint() {
        return byStatus(true);
    }

    public static List<Complaint> getCloseComplaint() {
        return byStatus(false);
    }

    /**
     * With open true it keeps rows whose status is "open" in any case; with false it keeps the
     * rest, such as "Closed" or null. The constant is the receiver of equalsIgnoreCase, so a null
     * status yields false instead of throwing.
     */
    private static List<Complaint> byStatus(boolean open) {
        List<Complaint> list = new ArrayList<>();
        for (Complaint complaint : all(Complaint.class))
            if (STATUS_OPEN.equalsIgnoreCase(complaint.status) == open)
                list.add(complaint);
        return list;
    }
}
