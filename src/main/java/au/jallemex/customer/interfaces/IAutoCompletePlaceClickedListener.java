package au.jallemex.customer.interfaces;

import au.jallemex.customer.db.PlaceAutocomplete;

import java.util.ArrayList;

/**
 * Called with the shown predictions and the position of the one tapped.
 */
public interface IAutoCompletePlaceClickedListener {
    void onPlaceClick(ArrayList<PlaceAutocomplete> mResultList, int position);
}
