/*
 * Holds a booking status name, its colour and the names of the statuses a booking may move to
 * next. The status name is the row's key, and getByName passes that name to find.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A booking status and the statuses a booking may move to from it.
 */
public class AllowedBookingStatus extends Table {
    @SerializedName("status")
    private String status;
    @SerializedName("color")
    private String color;
    @SerializedName("allowed")
    private ArrayList<String> allowed;

    public String getStatus() {
        return status;
    }

    public String getColor() {
        return color;
    }

    public ArrayList<String> getAllowed() {
        return allowed;
    }

    @Override
    protected String rowKey() {
        return status;
    }

    public static AllowedBookingStatus getByName(String status) {
        return find(AllowedBookingStatus.class, status);
    }

    /**
     * Saves each status in turn without clearing the others, so stored statuses missing from the
     * list stay stored.
     */
    public static void saveAllowBookingStatus(ArrayList<AllowedBookingStatus> statuses) {
        for (AllowedBookingStatus status : statuses)
            status.save();
    }
}
