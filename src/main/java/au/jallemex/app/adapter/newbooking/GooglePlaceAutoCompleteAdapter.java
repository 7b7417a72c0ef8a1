/*
 * Adds no behaviour of its own to the customer-side Places adapter; it only makes that adapter
 * available under this package.
 */
package au.jallemex.app.adapter.newbooking;

import android.content.Context;

import au.jallemex.app.interfaces.OnResultsList;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.PlacesClient;

/**
 * The contractor side's address drop-down: the same Places predictions as the customer side's.
 */
public class GooglePlaceAutoCompleteAdapter extends au.jallemex.customer.adapter.GooglePlaceAutoCompleteAdapter {

    public GooglePlaceAutoCompleteAdapter(Context context, int textViewResourceId, int resource, PlacesClient placesClient, AutocompleteSessionToken token,
                                          LatLngBounds bounds, String countryCode, OnResultsList onResultsList) {
        // Passes every argument through unchanged and in the same order to the customer-side
        // constructor.
        super(context, textViewResourceId, resource, placesClient, token, bounds, countryCode, onResultsList);
    }
}
