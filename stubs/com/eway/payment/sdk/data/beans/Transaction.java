/*
 * No getter for the transaction type here, unlike eWAY's Transaction.
 */
package com.eway.payment.sdk.data.beans;

/**
 * Stand-in for eWAY Rapid's transaction.
 */
public class Transaction {
    Customer customer;
    TransactionType transactionType;
    Payment payment;

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public Payment getPayment() {
        return payment;
    }
}
