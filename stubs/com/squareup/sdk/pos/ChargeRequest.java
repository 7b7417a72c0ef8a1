package com.squareup.sdk.pos;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Square Point of Sale SDK's charge request, its result and its error codes.
 */
public class ChargeRequest {
    public final int totalAmount;
    public final CurrencyCode currencyCode;

    private ChargeRequest(int totalAmount, CurrencyCode currencyCode) {
        this.totalAmount = totalAmount;
        this.currencyCode = currencyCode;
    }

    public static class Builder {
        private final int totalAmount;
        private final CurrencyCode currencyCode;

        public Builder(int totalAmount, CurrencyCode currencyCode) {
            this.totalAmount = totalAmount;
            this.currencyCode = currencyCode;
        }

        /**
         * The timeout is ignored, while in Square's SDK it makes Point of Sale return to the app
         * by itself after a payment.
         */
        public Builder autoReturn(long timeout, TimeUnit unit) {
            return this;
        }

        public ChargeRequest build() {
            return new ChargeRequest(totalAmount, currencyCode);
        }
    }

    public static class Success {
        public final String clientTransactionId;

        Success(String clientTransactionId) {
            this.clientTransactionId = clientTransactionId;
        }
    }

    public static class Error {
        public final ErrorCode code;
        public final String debugDescription;

        Error(ErrorCode code, String debugDescription) {
            this.code = code;
            this.debugDescription = debugDescription;
        }
    }

    public enum ErrorCode {
        INVALID_REQUEST, TRANSACTION_ALREADY_IN_PROGRESS, TRANSACTION_CANCELED, UNEXPECTED
    }
}
