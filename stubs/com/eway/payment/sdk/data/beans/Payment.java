/*
 * Only the amount is readable here; eWAY's Payment also has getters for the currency and invoice
 * fields.
 */
package com.eway.payment.sdk.data.beans;

/**
 * Stand-in for eWAY Rapid's payment: amount in cents and invoice fields.
 */
public class Payment {
    String currencyCode, invoiceNumber, invoiceReference, invoiceDescription;
    int totalAmount;

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setInvoiceReference(String invoiceReference) {
        this.invoiceReference = invoiceReference;
    }

    public void setInvoiceDescription(String invoiceDescription) {
        this.invoiceDescription = invoiceDescription;
    }
}
