package au.jallemex.app.interfaces;

import au.jallemex.customer.db.PlaceAutocomplete;

import java.util.ArrayList;

/**
 * Hands the predictions an autocomplete adapter has just shown to its host, in the same order.
 */
public interface OnResultsList {
    void onAddList(ArrayList<PlaceAutocomplete> list);
}
