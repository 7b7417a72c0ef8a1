/*
 * No getter for the name here, unlike eWAY's CardDetails, so the name set cannot be read back.
 */
package com.eway.payment.sdk.data.beans;

/**
 * Stand-in for eWAY Rapid's card details (number and CVN as encrypted by RapidAPI).
 */
public class CardDetails {
    String name, number, expiryMonth, expiryYear, cvn;

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public void setCVN(String cvn) {
        this.cvn = cvn;
    }

    public String getNumber() {
        return number;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getCVN() {
        return cvn;
    }

    public String getExpiryYear() {
        return expiryYear;
    }
}
