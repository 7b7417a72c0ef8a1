package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

/**
 * One tax rate of a booking: the rate in percent (name) and the tax it adds (value).
 */
public class BookingDifferentTaxRate {
    @SerializedName("name")
    private double name;
    @SerializedName("value")
    private double value;

    public double getName() {
        return name;
    }

    public double getValue() {
        return value;
    }
}
