/*
 * Keeps the cities where tax applies as Table rows keyed by id; saveAll clears all stored rows
 * before saving the new list, so the store holds only the last list given.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A city in which sales tax applies.
 */
public class CitiesApplyTax extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("city_name")
    private String city_name;
    /**
     * tax has no getter, so code outside this class cannot read it.
     */
    @SerializedName("tax")
    private double tax;

    public int getId() {
        return id;
    }

    public String getCity_name() {
        return city_name;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    /**
     * Replaces the stored rows with the server's list.
     */
    public static void saveAll(List<CitiesApplyTax> rows) {
        // Clearing first removes cities the new list leaves out, and an empty list leaves the
        // table empty.
        deleteAll(CitiesApplyTax.class);
        for (CitiesApplyTax row : rows)
            row.save();
    }

    public static List<CitiesApplyTax> getAll() {
        return all(CitiesApplyTax.class);
    }
}
