package au.jallemex.customer.interfaces;

import au.jallemex.customer.response.CustomerSearchCitiesResponse;

/**
 * Receives the city picked in SelectCityDialog.
 */
public interface OnSelectCity {
    void onSelectCity(CustomerSearchCitiesResponse.City selected_city);
}
