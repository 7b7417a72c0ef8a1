/*
 * Pairs a value with the service attribute it belongs to, as Gson reads it inside a booking's
 * service. getServiceAttributeIDByName walks every stored booking and its services to find the
 * service with the given id. It then returns the value whose attribute has the given variable
 * name.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The value of one service attribute for a booking's service.
 */
public class ServiceAttributeValue implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("value")
    private String value;
    @SerializedName("service_attribute")
    private ServiceAttribute service_attribute;

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public ServiceAttribute getService_attribute() {
        return service_attribute;
    }

    /**
     * The value of the named attribute on the booking service, or "" when it has none.
     */
    public static String getServiceAttributeIDByName(String variableName, int bookingServiceId) {
        for (Booking booking : Booking.getAll()) {
            if (booking.getBookingService() == null)
                continue;
            for (BookingService service : booking.getBookingService()) {
                if (service.getId() != bookingServiceId)
                    continue;
                for (ServiceAttributeValue value : ServiceAttribute.getValuesByService(service)) {
                    // The first match wins, and a null value becomes "", as does a missing
                    // attribute or service. A null variableName throws once any value with an
                    // attribute is reached.
                    if (value.service_attribute != null && variableName.equals(value.service_attribute.getServiceAttributeVariableName()))
                        return value.value == null ? "" : value.value;
                }
            }
        }
        return "";
    }
}
