/*
 * Keeps the complaint kinds as Table rows keyed by id; saveAll replaces them all and getAll reads
 * them back.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A kind of complaint.
 */
public class ComplaintType extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    /**
     * Replaces the stored rows with the server's list.
     */
    public static void saveAll(List<ComplaintType> rows) {
        // Deleting first means a type missing from the new list is gone afterwards.
        deleteAll(ComplaintType.class);
        for (ComplaintType row : rows)
            row.save();
    }

    public static List<ComplaintType> getAll() {
        return all(ComplaintType.class);
    }
}
