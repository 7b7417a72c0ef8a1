/*
 * Groups services under one category as Gson reads it: an id, a name and a list of
 * ServiceCategoryObject entries. It is not a Table, and only the name can be changed after
 * reading.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.respone.ServiceCategoryObject;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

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

    /**
     * Null when the JSON leaves the list out.
     */
    @SerializedName("services")
    private ArrayList<ServiceCategoryObject> services;

    public ArrayList<ServiceCategoryObject> getServices() {
        return services;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }
}
