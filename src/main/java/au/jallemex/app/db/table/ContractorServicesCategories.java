package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A service category of the company.
 */
public class ContractorServicesCategories implements Serializable {
    @SerializedName("category_id")
    private int category_id;
    @SerializedName("category_name")
    private String category_name;

    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }
}
