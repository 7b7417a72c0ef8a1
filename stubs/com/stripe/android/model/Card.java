package com.stripe.android.model;

/**
 * Stand-in for Stripe Android's card, with the 12-argument constructor of Stripe 8.
 */
public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    /**
     * Only the number, expiry and CVC are kept; the name, address and currency arguments are
     * dropped, unlike Stripe's Card, which stores them.
     */
    public Card(String number, Integer expMonth, Integer expYear, String cvc, String name,
                String addressLine1, String addressLine2, String addressCity, String addressState,
                String addressZip, String addressCountry, String currency) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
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

    public String getCVC() {
        return cvc;
    }
}
