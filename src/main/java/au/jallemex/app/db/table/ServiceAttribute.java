/*
 * Describes one service attribute as Gson reads it: its name, the variable name used for lookups,
 * how the contractor sees it and whether it is hidden. It is Serializable and not a stored row.
 * getValuesByService returns the attribute values a booking service carries.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An attribute of a service (size, floor, area, ...) as the office defined it.
 */
public class ServiceAttribute implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String serviceAttrubuteName;
    /**
     * ServiceAttributeValue finds an attribute by this name with a case-sensitive equals.
     */
    @SerializedName("variable_name")
    private String serviceAttributeVariableName;
    @SerializedName("view_type_contractor")
    private ContractorAttribute.ViewTypeContractor viewTypeContractor;

    public int getId() {
        return id;
    }

    public String getServiceAttrubuteName() {
        return serviceAttrubuteName;
    }

    public String getServiceAttributeVariableName() {
        return serviceAttributeVariableName;
    }

    public ContractorAttribute.ViewTypeContractor getViewTypeContractor() {
        return viewTypeContractor;
    }

    @SerializedName("is_hidden")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_hidden;

    public boolean is_hidden() {
        return is_hidden;
    }

    /**
     * The attribute values given for the booking's service.
     */
    public static List<ServiceAttributeValue> getValuesByService(BookingService bookingService) {
        // Returns a fresh empty list for a null service or one without values, so callers can loop
        // over the result without null checks.
        if (bookingService == null || bookingService.getServiceAttributeValues() == null)
            return new ArrayList<>();
        return bookingService.getServiceAttributeValues();
    }
}
