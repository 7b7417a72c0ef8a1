package com.wepay.android.models;

/**
 * Stand-in for WePay Android's error.
 */
public class Error {
    private final String message;
    private final String errorDescription;

    public Error(String message, String errorDescription) {
        this.message = message;
        this.errorDescription = errorDescription;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
