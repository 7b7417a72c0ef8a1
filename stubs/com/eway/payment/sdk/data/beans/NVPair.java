package com.eway.payment.sdk.data.beans;

/**
 * Stand-in for eWAY Rapid's name/value pair.
 */
public class NVPair {
    private final String name;
    private final String value;

    public NVPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
