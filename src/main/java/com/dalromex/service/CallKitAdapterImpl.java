/*
 * Relays calls coming back from the bound call service to the app's CallKitCallBack.
 * CallKitManager creates one instance and hands it to the service through setCallKitAdapter when
 * the connection comes up. Each method only posts a task to the manager's mHandler and returns, so
 * the binder thread never runs app code. Tasks run one at a time on that handler's thread in the
 * order they were posted. Each task logs, forwards its arguments unchanged to the matching
 * CallKitCallBack method, and logs any exception instead of letting it escape.
 */
package com.dalromex.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.dalromex.service.util.CallKitLog;

class CallKitAdapterImpl extends ICallKitAdapter.Stub {
    /**
     * Shared manager whose mHandler, mCallBack and mIsBind are read inside every posted task; the
     * reference itself never changes after construction.
     */
    final CallKitManager callKitManager;

    public CallKitAdapterImpl(CallKitManager callKitManager) {
        this.callKitManager = callKitManager;
    }

    @Override
    public void answerCall(String callId) throws RemoteException {
        // mCallBack is read when the task runs, not when it is posted, so updateCallKitCallBack or
        // off in between changes or nulls the target; a null callback throws inside the try and is
        // only logged.
        callKitManager.mHandler.post(() -> {
            CallKitLog.i(CallKitManager.TAG, "answerCall mIsBind " + callKitManager.mIsBind);
            try {
                callKitManager.mCallBack.answerCall(callId);
            } catch (Exception e) {
                CallKitLog.e(CallKitManager.TAG, "answerCall: " + e);
            }
        });
    }

    @Override
    public void answerCallWithType(String callId, int callType) throws RemoteException {
        // callType is passed through as received, with no range check on this side.
        callKitManager.mHandler.post(() -> {
            CallKitLog.i(CallKitManager.TAG, "answerCall mIsBind " + callKitManager.mIsBind);
            try {
                callKitManager.mCallBack.answerCallWithType(callId, callType);
            } catch (Exception e) {
                CallKitLog.e(CallKitManager.TAG, "answerCall: " + e);
            }
        });
    }

    @Override
    public void changeAudioRoute(String callId, int audioRoute) throws RemoteException {
        // audioRoute is forwarded as the raw int from the service; its meaning is left to the
        // CallKitCallBack.
        callKitManager.mHandler.post(() -> {
            CallKitLog.i(CallKitManager.TAG, "changeAudioRoute mIsBind " + callKitManager.mIsBind);
            try {
                callKitManager.mCallBack.changeAudioRoute(callId, audioRoute);
            } catch (Exception e) {
                CallKitLog.e(CallKitManager.TAG, "changeAudioRoute: " + e);
            }
        });
    }

    @Override
    public void changeCallType(String callId, int callType) throws RemoteException {
        // Logs callId and callType rather than mIsBind, so the log shows exactly what the app was
        // asked to switch to.
        callKitManager.mHandler.post(() -> {
            CallKitLog.i(CallKitManager.TAG, "changeCallType callId " + callId + " , callType " + callType);
            try {
                callKitManager.mCallBack.changeCallType(callId, callType);
            } catch (Exception e) {
                CallKitLog.e(CallKitManager.TAG, "changeCallType: " + e);
            }
        });
    }

    @Override
    public void disconnectCall(String callId) throws RemoteException {
        callKitManager.mHandler.post(() -> {
            CallKitLog.i(CallKitManager.TAG, "disconnectCall mIsBind " + callKitManager.mIsBind);
            try {
                callKitManager.mCallBack.disconnectCall(callId);
            } catch (Exception e) {
                CallKitLog.e(CallKitManager.TAG, "disconnectCall: " + e);
            }
        });
    }

    @Override
    public void mute(String callId, boolean mute) throws RemoteException {
        // The boolean reaches the app as sent by the service; no state is kept here to compare
        // against an earlier mute.
        callKitManager.mHandler.post(() -> {
            CallKitLog.i(CallKitManager.TAG, "mute mIsBind " + callKitManager.mIsBind);
            try {
                callKitManager.mCallBack.mute(callId, mute);
            } catch (Exception e) {
                CallKitLog.e(CallKitManager.TAG, "mute: " + e);
            }
        });
    }

    @Override
    public void onCallKitEvent(int event, Bundle extras) throws RemoteException {
        // Event codes and the extras Bundle are forwarded as is; nothing here filters or reads the
        // event number.
        callKitManager.mHandler.post(() -> {
            CallKitLog.i(CallKitManager.TAG, "onCallKitEvent: event = " + event + ", extras = " + extras);
            try {
                callKitManager.mCallBack.onCallKitEvent(event, extras);
            } catch (Exception e) {
                CallKitLog.e(CallKitManager.TAG, "onCallKitEvent: " + e);
            }
        });

    }

    @Override
    public void rejectCall(String callId) throws RemoteException {
        // rejectCall runs on the same handler thread as every other callback here, so it cannot
        // overlap with an answer or disconnect task.
        callKitManager.mHandler.post(() -> {
            CallKitLog.i(CallKitManager.TAG, "rejectCall mIsBind " + callKitManager.mIsBind);
            try {
                callKitManager.mCallBack.rejectCall(callId);
            } catch (Exception e) {
                CallKitLog.e(CallKitManager.TAG, "rejectCall: " + e);
            }
        });
    }

}
