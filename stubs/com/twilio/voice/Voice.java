package com.twilio.voice;

import android.content.Context;

/**
 * Stand-in for Twilio Voice's entry point (com.twilio:voice-android), which is not served here.
 * connect() reaches no one: the returned Call drives its listener as a placed call would go,
 * ringing, then connected when the callee picks up, then disconnected on hang-up.
 */
public class Voice {

    public static Call connect(Context context, ConnectOptions connectOptions, Call.Listener listener) {
        Call call = new Call(listener);
        call.dial(connectOptions.getAccessToken());
        return call;
    }
}
