/*
 * Stores when the contractor offers each service as local rows keyed by id, keeping the day and
 * the start and end times as the server's strings. saveAll replaces all rows and getAll reads them
 * back.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * When the contractor offers a service.
 */
public class ServiceAvailability extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("service_id")
    private int service_id;
    @SerializedName("day")
    private String day;
    @SerializedName("start_time")
    private String start_time;
    @SerializedName("end_time")
    private String end_time;

    public int getId() {
        return id;
    }

    public int getService_id() {
        return service_id;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    /**
     * Replaces the stored rows with the server's list.
     */
    public static void saveAll(List<ServiceAvailability> rows) {
        // Clearing first removes slots absent from the new list; an empty list leaves none stored.
        deleteAll(ServiceAvailability.class);
        for (ServiceAvailability row : rows)
            row.save();
    }

    public static List<ServiceAvailability> getAll() {
        return all(ServiceAvailability.class);
    }
}
