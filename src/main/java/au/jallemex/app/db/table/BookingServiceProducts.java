/*
 * Holds one product entry, an id and its text, from a service's bookingServiceProducts list; it is
 * Serializable but not a Table, so it has no rows of its own.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A product used with a booking's service.
 */
public class BookingServiceProducts implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("product")
    private String product;

    public int getId() {
        return id;
    }

    public String getProduct() {
        return product;
    }
}
