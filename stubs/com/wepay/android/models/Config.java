package com.wepay.android.models;

import android.content.Context;

/**
 * Stand-in for WePay Android's configuration: client id and environment.
 */
public class Config {
    private final String clientId;
    private final String environment;

    public Config(Context context, String clientId, String environment) {
        this.clientId = clientId;
        this.environment = environment;
    }
}
