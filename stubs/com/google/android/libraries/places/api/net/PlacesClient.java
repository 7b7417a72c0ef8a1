package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google Places' PlacesClient. It contacts nothing: predictions and place details
 * come from its own small list of places, and each task it returns is already complete. A
 * prediction is a place whose address holds every word typed, ignoring case.
 */
public class PlacesClient {

    // id, name, address, country, latitude, longitude
    private static final Object[][] PLACES = {
            {"place-king-st", "12 King Street", "12 King Street, Newtown NSW 2042, Australia", "AU", -33.8966, 151.1795},
            {"place-macquarie-st", "1 Macquarie Street", "1 Macquarie Street, Sydney NSW 2000, Australia", "AU", -33.8599, 151.2126},
            {"place-church-st", "100 Church Street", "100 Church Street, Parramatta NSW 2150, Australia", "AU", -33.8136, 151.0034},
            {"place-campbell-pde", "5 Campbell Parade", "5 Campbell Parade, Bondi Beach NSW 2026, Australia", "AU", -33.8915, 151.2767},
            {"place-queen-st-akl", "20 Queen Street", "20 Queen Street, Auckland 1010, New Zealand", "NZ", -36.8446, 174.7665}
    };

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        // An empty or blank query splits into one empty word, which every address contains, so it
        // predicts every place the country allows; "king newtown" matches only the first row.
        String[] words = request.getQuery().toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (Object[] row : PLACES) {
            if (request.getCountry() != null && !request.getCountry().equalsIgnoreCase((String) row[3]))
                continue;
            String address = ((String) row[2]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words)
                all &= address.contains(word);
            if (all)
                predictions.add(AutocompletePrediction.of(place(row)));
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Object[] row : PLACES)
            if (row[0].equals(request.getPlaceId()))
                return Tasks.forResult(new FetchPlaceResponse(place(row)));
        return Tasks.forException(new IllegalArgumentException("No place has the id " + request.getPlaceId()));
    }

    private static Place place(Object[] row) {
        return new Place((String) row[0], (String) row[1], (String) row[2], new LatLng((Double) row[4], (Double) row[5]));
    }
}
