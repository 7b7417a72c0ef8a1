/*
 * Only the card has a getter here; eWAY's Customer also reads back its names, contacts and
 * address.
 */
package com.eway.payment.sdk.data.beans;

/**
 * Stand-in for eWAY Rapid's customer, carrying the card.
 */
public class Customer {
    String firstName, lastName, email, mobile, phone;
    CardDetails cardDetails;
    Address address;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCardDetails(CardDetails cardDetails) {
        this.cardDetails = cardDetails;
    }

    public CardDetails getCardDetails() {
        return cardDetails;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
