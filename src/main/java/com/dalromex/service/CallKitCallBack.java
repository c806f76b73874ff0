package com.dalromex.service;

import android.os.Bundle;

/**
 * The app's side of the call kit: the system call UI's actions, delivered by CallKitManager on its
 * call_sdk thread.
 */
public interface CallKitCallBack {
    void answerCall(String callId);

    void answerCallWithType(String callId, int callType);

    void changeAudioRoute(String callId, int audioRoute);

    void changeCallType(String callId, int callType);

    void disconnectCall(String callId);

    void mute(String callId, boolean mute);

    void onCallKitEvent(int event, Bundle extras);

    void rejectCall(String callId);
}
