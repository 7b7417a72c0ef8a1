package com.twilio.voice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Twilio Voice's CallInvite, an incoming call. Twilio builds it from a push message;
 * here it is made with the public constructor. accept() connects it, reject() declines it; neither
 * reaches anyone.
 */
public class CallInvite implements Parcelable {
    private final String callSid;
    private final String from;

    public CallInvite(String callSid, String from) {
        this.callSid = callSid;
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public Call accept(Context context, Call.Listener listener) {
        Call call = new Call(listener);
        call.answer();
        return call;
    }

    public void reject(Context context) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callSid);
        dest.writeString(from);
    }

    public static final Creator<CallInvite> CREATOR = new Creator<CallInvite>() {
        @Override
        public CallInvite createFromParcel(Parcel in) {
            return new CallInvite(in.readString(), in.readString());
        }

        @Override
        public CallInvite[] newArray(int size) {
            return new CallInvite[size];
        }
    };
}
