package com.wepay.android.models;

/**
 * Stand-in for WePay Android's payment token.
 */
public class PaymentToken {
    private final String tokenId;

    public PaymentToken(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTokenId() {
        return tokenId;
    }
}
