package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A property type a booking address can have.
 */
public class AllPropertyType extends Table {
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
    public static void saveAll(List<AllPropertyType> rows) {
        deleteAll(AllPropertyType.class);
        for (AllPropertyType row : rows)
            row.save();
    }

    public static List<AllPropertyType> getAll() {
        return all(AllPropertyType.class);
    }


    public void setId(int id) {
        this.id = id;
    }

    /**
     * The name shown for the type.
     */
    public String getPropertyType() {
        return name;
    }

    public void setPropertyType(String propertyType) {
        this.name = propertyType;
    }

    @Override
    public String toString() {
        return name;
    }
}
