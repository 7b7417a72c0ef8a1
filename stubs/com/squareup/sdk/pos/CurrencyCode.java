package com.squareup.sdk.pos;

/**
 * Stand-in for the Square Point of Sale SDK's currency codes (the SDK is not served).
 */
public enum CurrencyCode {
    AUD, CAD, EUR, GBP, JPY, NZD, USD
}
