package com.eway.payment.sdk.data.entities;

/**
 * Stand-in for eWAY Rapid's configuration error (no public key or endpoint set).
 */
public class RapidConfigurationException extends Exception {
    public RapidConfigurationException(String message) {
        super(message);
    }
}
