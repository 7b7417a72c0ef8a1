/*
 * Holds one service entry as Gson reads it, with ids, name, price and estimated hours. Being
 * Serializable, it can be passed whole between components.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One service the company offers, with its price.
 */
public class ServiceCategoryObject implements Serializable {
    /**
     * The JSON key id lands in service_id.
     */
    @SerializedName("id")
    private int service_id;
    /**
     * The JSON key service_name lands in contractor_service_name.
     */
    @SerializedName("service_name")
    private String contractor_service_name;
    @SerializedName("category_id")
    private int category_id;
    /**
     * Price and estimate_hours are doubles; a missing key leaves them at 0.0.
     */
    @SerializedName("price")
    private double price;
    @SerializedName("estimate_hours")
    private double estimate_hours;

    public int getService_id() {
        return service_id;
    }

    public String getContractor_service_name() {
        return contractor_service_name;
    }

    public int getCategory_id() {
        return category_id;
    }

    public double getPrice() {
        return price;
    }

    public double getEstimate_hours() {
        return estimate_hours;
    }
}
