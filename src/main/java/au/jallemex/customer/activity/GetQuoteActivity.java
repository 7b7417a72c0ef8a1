/*
 * Holds a placeholder screen and a static helper that turns the wizard's shared state into an
 * estimate form. The helper reads CustomerUtils.newBookingServicesList and
 * CustomerUtils.newBooking, so these must be filled before it is called. It returns the builder
 * without building it, so callers can add more fields.
 */
package au.jallemex.customer.activity;

import android.os.Bundle;

import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

import okhttp3.FormBody;

/**
 * Getting a quote for the booking's services; the screen joins with the booking wizard.
 */
public class GetQuoteActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the placeholder layout is set; the screen has no other behaviour.
        setContentView(R.layout.customer_activity_placeholder);
    }

    /**
     * The pending booking as an estimate: its services and its address.
     */
    public static FormBody.Builder saveEstimate(int isAddEdit) {
        FormBody.Builder builder = new FormBody.Builder();
        // Every service adds its own "service_id[]" pair in list order, so three services give
        // three pairs with the same key, and an empty list adds none.
        for (NewBookingServices newBookingServices : CustomerUtils.newBookingServicesList)
            builder.add("service_id[]", String.valueOf(newBookingServices.getServiceID()));
        // Concatenating with "" turns any value into text, so a null becomes "null" before it goes
        // through fixRequestObjects.
        builder.add("street_number", CustomerUtils.fixRequestObjects("" + CustomerUtils.newBooking.getBookingStreetNumber()));
        builder.add("street_address", CustomerUtils.fixRequestObjects("" + CustomerUtils.newBooking.getBookingStreetName()));
        builder.add("suburb", CustomerUtils.fixRequestObjects("" + CustomerUtils.newBooking.getBookingSubUrb()));
        builder.add("state", CustomerUtils.fixRequestObjects("" + CustomerUtils.newBooking.getBookingState()));
        builder.add("postcode", CustomerUtils.fixRequestObjects("" + CustomerUtils.newBooking.getBookingPostCode()));
        // The city id is sent as its number and does not go through fixRequestObjects.
        builder.add("city_id", String.valueOf(CustomerUtils.newBooking.getBookingCityId()));
        // The flag is sent as given; for example, 1 becomes "1".
        builder.add("is_edit", String.valueOf(isAddEdit));
        return builder;
    }
}
