package com.wepay.android.enums;

/**
 * Stand-in for WePay Android's payment methods.
 */
public enum PaymentMethod {
    MANUAL, SWIPE, DIP
}
