/*
 * Stores notifications as local rows keyed by id. saveAll replaces the whole stored set with a new
 * list, and getAll reads it back.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A notification sent to the contractor.
 */
public class Notification extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("message")
    private String message;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    /**
     * Replaces the stored rows with the server's list.
     */
    public static void saveAll(List<Notification> rows) {
        // Clearing first drops notifications absent from the new list. An empty list leaves none
        // stored, and a null list throws only after the clear.
        deleteAll(Notification.class);
        for (Notification row : rows)
            row.save();
    }

    public static List<Notification> getAll() {
        return all(Notification.class);
    }
}
