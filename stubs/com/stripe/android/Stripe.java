package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Calendar;
import java.util.UUID;

/**
 * Stand-in for Stripe Android's client (only old android.support builds are served): it contacts
 * nothing. A card that Stripe would refuse (no number, a number failing the check digit, a past
 * expiry, a short CVC) is declined through onError; any other card becomes a token "tok_…" that
 * names no real card, handed to onSuccess on the calling thread.
 */
public class Stripe {
    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public void createToken(Card card, TokenCallback callback) {
        String problem = declined(card);
        if (problem != null)
            callback.onError(new Exception(problem));
        else
            callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "")));
    }

    private static String declined(Card card) {
        String number = card.getNumber() == null ? "" : card.getNumber().replace(" ", "");
        if (!number.matches("[0-9]{12,19}") || !luhn(number))
            return "Your card number is incorrect.";
        Integer month = card.getExpMonth(), year = card.getExpYear();
        if (month == null || year == null || month < 1 || month > 12)
            return "Your card's expiration date is invalid.";
        int fullYear = year < 100 ? 2000 + year : year;
        Calendar now = Calendar.getInstance();
        if (fullYear < now.get(Calendar.YEAR) || (fullYear == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1))
            return "Your card has expired.";
        if (card.getCVC() == null || !card.getCVC().matches("[0-9]{3,4}"))
            return "Your card's security code is invalid.";
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1)
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
