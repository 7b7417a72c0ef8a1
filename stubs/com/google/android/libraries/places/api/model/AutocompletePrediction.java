package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

/**
 * Stand-in for Google Places' AutocompletePrediction: a place id with the text to show for it.
 */
public class AutocompletePrediction {
    private final Place place;

    AutocompletePrediction(Place place) {
        this.place = place;
    }

    public static AutocompletePrediction of(Place place) {
        return new AutocompletePrediction(place);
    }

    public String getPlaceId() {
        return place.getId();
    }

    public SpannableString getFullText(CharacterStyle style) {
        return new SpannableString(place.getAddress());
    }
}
