package com.stripe.android.model;

/**
 * Stand-in for the Stripe Android SDK's card, with the 12-argument constructor of the 8.x builds.
 */
public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;

    public Card(String number, Integer expMonth, Integer expYear, String cvc, String name,
                String addressLine1, String addressLine2, String addressCity, String addressState,
                String addressZip, String addressCountry, String currency) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }
}
