package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

/**
 * Stand-in for Google Places' FetchPlaceResponse: the place fetched.
 */
public class FetchPlaceResponse {
    private final Place place;

    FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
