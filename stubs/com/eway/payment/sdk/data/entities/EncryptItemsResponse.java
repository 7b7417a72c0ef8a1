package com.eway.payment.sdk.data.entities;

import com.eway.payment.sdk.data.beans.NVPair;

import java.util.List;

/**
 * Stand-in for eWAY Rapid's encryption reply: the encrypted items, or error codes
 * (comma-separated).
 */
public class EncryptItemsResponse {
    private final List<NVPair> items;
    private final String errors;

    public EncryptItemsResponse(List<NVPair> items, String errors) {
        this.items = items;
        this.errors = errors;
    }

    public List<NVPair> getItems() {
        return items;
    }

    public String getErrors() {
        return errors;
    }
}
