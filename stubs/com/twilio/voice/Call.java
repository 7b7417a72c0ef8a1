package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for Twilio Voice's Call. It carries no audio: its listener is told, on the main
 * thread, what a call would report. A placed call rings, and the callee picks up after
 * ANSWER_DELAY_MS; an accepted invite is connected at once; disconnect() ends either.
 */
public class Call {
    public static final long ANSWER_DELAY_MS = 2000;

    public interface Listener {
        void onConnectFailure(Call call, CallException callException);

        void onRinging(Call call);

        void onConnected(Call call);

        void onReconnecting(Call call, CallException callException);

        void onReconnected(Call call);

        void onDisconnected(Call call, CallException callException);
    }

    private final transient Listener listener;
    private final transient Handler handler = new Handler(Looper.getMainLooper());
    private final String sid = "CA" + UUID.randomUUID().toString().replace("-", "");
    private boolean muted;
    private boolean ended;

    Call(Listener listener) {
        this.listener = listener;
    }

    private final transient Runnable pickUp = new Runnable() {
        @Override
        public void run() {
            listener.onConnected(Call.this);
        }
    };

    /**
     * A placed call: without an access token it fails as Twilio does (20101).
     */
    void dial(String accessToken) {
        if (accessToken == null || accessToken.trim().isEmpty()) {
            ended = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectFailure(Call.this, new CallException(20101, "Invalid Access Token"));
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRinging(Call.this);
            }
        });
        handler.postDelayed(pickUp, ANSWER_DELAY_MS);
    }

    /**
     * An accepted invite.
     */
    void answer() {
        handler.post(pickUp);
    }

    public String getSid() {
        return sid;
    }

    public void mute(boolean mute) {
        muted = mute;
    }


    public void disconnect() {
        if (ended)
            return;
        ended = true;
        handler.removeCallbacks(pickUp);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected(Call.this, null);
            }
        });
    }
}
