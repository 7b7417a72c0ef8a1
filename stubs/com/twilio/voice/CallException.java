package com.twilio.voice;

/**
 * Stand-in for Twilio Voice's CallException: an error code and its message.
 */
public class CallException extends Exception {
    private final int errorCode;

    public CallException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
