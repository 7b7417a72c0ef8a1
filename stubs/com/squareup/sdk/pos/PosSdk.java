package com.squareup.sdk.pos;

import android.content.Context;

/**
 * Stand-in for the Square Point of Sale SDK (not served): the client hands charges to
 * PosStandInActivity in this app instead of the Point of Sale app, and contacts nothing.
 */
public final class PosSdk {

    public static PosClient createClient(Context context, String clientId) {
        return new PosClient(context);
    }
}
