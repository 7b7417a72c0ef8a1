package au.jallemex.app.api.respone.customer;

import com.google.gson.annotations.SerializedName;

/**
 * A customer property type (id and name), read by Gson.
 */
public class CustomerTypeArrayResponse {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
