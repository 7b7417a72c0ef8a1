package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

/**
 * Stand-in for Google Places' FindAutocompletePredictionsRequest: the text typed, and the
 * country (ISO code) to keep the predictions to, if any.
 */
public class FindAutocompletePredictionsRequest {
    private final String query;
    private final String country;

    private FindAutocompletePredictionsRequest(String query, String country) {
        this.query = query;
        this.country = country;
    }

    public String getQuery() {
        return query;
    }

    public String getCountry() {
        return country;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String query = "";
        private String country;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        /**
         * The token is not kept; nothing here groups requests into a session.
         */
        public Builder setSessionToken(AutocompleteSessionToken token) {
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(query, country);
        }
    }
}
