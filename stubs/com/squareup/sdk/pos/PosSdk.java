package com.squareup.sdk.pos;

import android.content.Context;

/**
 * Stand-in for Square's Point of Sale SDK (not served): a client that builds the charge intent
 * for the Point of Sale app and reads its answer. It contacts nothing; the card is taken in the
 * Point of Sale app, which answers with a client transaction id.
 */
public class PosSdk {
    public static PosClient createClient(Context context, String applicationId) {
        return new PosClient(context, applicationId);
    }
}
