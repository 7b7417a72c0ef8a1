package com.stripe.android;

import com.stripe.android.model.Token;

/**
 * Stand-in for the Stripe Android SDK's token callback.
 */
public interface TokenCallback {
    void onError(Exception error);

    void onSuccess(Token token);
}
