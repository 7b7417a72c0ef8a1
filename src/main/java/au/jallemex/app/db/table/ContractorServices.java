/*
 * Keeps the contractor's services as Table rows keyed by id; saveAll replaces them and getAll,
 * getByID and the count read them. The ChargeBY enum defined here is also the type of
 * BookingService.chargeBY.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A service the contractor offers.
 */
public class ContractorServices extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("service_name")
    private String service_name;
    @SerializedName("category_id")
    private int category_id;
    @SerializedName("price")
    private double price;

    public int getId() {
        return id;
    }

    public String getService_name() {
        return service_name;
    }

    public int getCategory_id() {
        return category_id;
    }

    public double getPrice() {
        return price;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    /**
     * Replaces the stored rows with the server's list.
     */
    public static void saveAll(List<ContractorServices> rows) {
        // Deleting first drops any service missing from the new list.
        deleteAll(ContractorServices.class);
        for (ContractorServices row : rows)
            row.save();
    }

    /**
     * How many services the user offers (all stored services are the signed-in user's).
     */
    public static int getContractorServicesCount(User user) {
        // Only checks the user for null; any other user gets the number of all stored rows.
        return user == null ? 0 : all(ContractorServices.class).size();
    }

    public static ContractorServices getByID(int id) {
        // Finds the row by id through Table's find.
        return find(ContractorServices.class, id);
    }

    @com.google.gson.annotations.SerializedName("estimate_hours")
    private double estimate_hours;

    public double getEstimate_hours() {
        return estimate_hours;
    }

    public static java.util.List<ContractorServices> getAll() {
        return all(ContractorServices.class);
    }

    public enum ChargeBY {
        one_off, time, quantity
    }
}
