package com.wepay.android.models;

import android.location.Address;

import com.wepay.android.enums.PaymentMethod;

/**
 * Stand-in for WePay Android's payment info (the manual-entry constructor).
 */
public class PaymentInfo {
    private final String cardNumber;
    private final String cvv;
    private final String expMonth;
    private final String expYear;

    /**
     * Only the card number, CVV and expiry are kept; the names, email, description, addresses,
     * payment method and virtual-terminal flag are dropped, unlike WePay's PaymentInfo.
     */
    public PaymentInfo(String firstName, String lastName, String email, String paymentDescription,
                       Address billingAddress, Address shippingAddress, PaymentMethod paymentMethod,
                       String cardNumber, String cvv, String expMonth, String expYear, boolean isVirtualTerminal) {
        this.cardNumber = cardNumber;
        this.cvv = cvv;
        this.expMonth = expMonth;
        this.expYear = expYear;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public String getExpYear() {
        return expYear;
    }
}
