package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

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
}
