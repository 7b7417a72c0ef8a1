package com.eway.payment.sdk.data.beans;

/**
 * Stand-in for eWAY Rapid's transaction types.
 */
public enum TransactionType {
    Purchase, MOTO, Recurring
}
