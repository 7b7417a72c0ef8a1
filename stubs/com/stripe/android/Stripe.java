package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Calendar;
import java.util.UUID;

/**
 * Stand-in for the Stripe Android SDK (only android.support builds are served). It contacts
 * nothing: createToken turns the typed card into a token that names no real card, or declines a
 * card without a number or with an expiry date in the past, and answers on the caller's thread.
 */
public class Stripe {
    public Stripe(Context context, String publishableKey) {
    }

    public void createToken(Card card, TokenCallback callback) {
        if (card.getNumber() == null || card.getNumber().trim().isEmpty()) {
            callback.onError(new IllegalArgumentException("Your card number is incorrect."));
        } else if (isExpired(card.getExpMonth(), card.getExpYear())) {
            callback.onError(new IllegalArgumentException("Your card's expiration date is invalid."));
        } else {
            callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "")));
        }
    }

    /**
     * A two-digit year counts in this century; the card is good to the end of its month.
     */
    private static boolean isExpired(Integer month, Integer year) {
        if (month == null || year == null || month < 1 || month > 12)
            return true;
        int fullYear = year < 100 ? 2000 + year : year;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return fullYear < thisYear || (fullYear == thisYear && month < now.get(Calendar.MONTH) + 1);
    }
}
