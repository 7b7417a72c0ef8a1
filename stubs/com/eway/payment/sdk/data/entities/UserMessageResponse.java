package com.eway.payment.sdk.data.entities;

import java.util.List;

/**
 * Stand-in for eWAY Rapid's user messages for error codes.
 */
public class UserMessageResponse {
    private final List<String> errorMessages;

    public UserMessageResponse(List<String> errorMessages) {
        this.errorMessages = errorMessages;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }
}
