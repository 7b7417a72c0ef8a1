package com.squareup.sdk.pos;

/**
 * Stand-in for Square's currency codes (those of the countries Square serves).
 */
public enum CurrencyCode {
    AUD, CAD, EUR, GBP, JPY, USD
}
