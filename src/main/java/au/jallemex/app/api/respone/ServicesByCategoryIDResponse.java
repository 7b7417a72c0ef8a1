/*
 * Holds the reply listing one category's services: the authrezed flag, a message, its type, and
 * the ServiceCategoryObject entries under services.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The services of one category.
 */
public class ServicesByCategoryIDResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    /**
     * A plain String here, not Utils.MessageType as in the sync replies, so callers must compare
     * its text.
     */
    @SerializedName("type")
    private String type;
    /**
     * Declared as a List; null when the services key is absent.
     */
    @SerializedName("services")
    private List<ServiceCategoryObject> services;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public String getType() {
        return type;
    }

    public List<ServiceCategoryObject> getServices() {
        return services;
    }
}
