package com.stripe.android;

import com.stripe.android.model.Token;

/**
 * Stand-in for Stripe Android's token callback.
 */
public interface TokenCallback {
    void onError(Exception error);

    void onSuccess(Token token);
}
