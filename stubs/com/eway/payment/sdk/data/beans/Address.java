/*
 * Only setters here: the stub keeps the fields but, unlike eWAY's Address, has no getters to read
 * them back.
 */
package com.eway.payment.sdk.data.beans;

/**
 * Stand-in for eWAY Rapid's address.
 */
public class Address {
    String city, postalCode, state, street1;

    public void setCity(String city) {
        this.city = city;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }
}
