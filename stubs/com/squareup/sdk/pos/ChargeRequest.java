package com.squareup.sdk.pos;

/**
 * Stand-in for Square's Point of Sale charge request and its outcomes.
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
        TRANSACTION_ALREADY_IN_PROGRESS, TRANSACTION_CANCELED, UNKNOWN
    }
}
