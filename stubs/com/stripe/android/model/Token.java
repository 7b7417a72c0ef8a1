package com.stripe.android.model;

/**
 * Stand-in for Stripe Android's token: only its id.
 */
public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
