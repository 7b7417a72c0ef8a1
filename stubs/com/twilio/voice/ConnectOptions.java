package com.twilio.voice;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Twilio Voice's ConnectOptions: the access token and the parameters of a call.
 */
public class ConnectOptions {
    private final String accessToken;
    private final Map<String, String> params;

    private ConnectOptions(Builder builder) {
        this.accessToken = builder.accessToken;
        this.params = builder.params;
    }

    /**
     * Only the access token can be read back in this stub; Twilio's ConnectOptions also has
     * getParams() for the call parameters.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public static class Builder {
        private final String accessToken;
        private Map<String, String> params = new HashMap<>();

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
