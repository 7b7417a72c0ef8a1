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
}
