package com.eway.payment.sdk.data.entities;

/**
 * Stand-in for eWAY Rapid's payment reply: an access code, or error codes (comma-separated).
 */
public class SubmitPayResponse {
    private final String accessCode;
    private final String status;
    private final String errors;

    public SubmitPayResponse(String accessCode, String status, String errors) {
        this.accessCode = accessCode;
        this.status = status;
        this.errors = errors;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public String getStatus() {
        return status;
    }

    public String getErrors() {
        return errors;
    }
}
