/*
 * Binds to an external call service and relays the app's call reports to it. The app calls on with
 * its Application, which stores the context and asks a content provider whether the feature is
 * workable, then register, which creates one handler thread and starts counting started
 * activities, then reports calls. A call reported while unbound is held in mTempVoipCall while
 * bindService runs; onServiceConnected hands the service a CallKitAdapterImpl, marks the manager
 * bound and replays the held call. Calls from the service come back through that adapter on the
 * handler thread to the registered CallKitCallBack. Each activity start or stop pushes a
 * foreground flag to the service.
 */
package com.dalromex.service;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.dalromex.service.util.CallKitLog;

/**
 * CallKitManager is the management class of the call SDK
 */
public class CallKitManager {

    public static final String TAG = "CallKitManager";
    /**
     * Read by CallKitAdapterImpl on the handler thread; set by init and updateCallKitCallBack,
     * cleared by unInit.
     */
    CallKitCallBack mCallBack;
    /**
     * Set from bindService's return value and by the connection callbacks; it gates notifyCallUI
     * and decides whether a report is sent now or waits for a bind.
     */
    boolean mIsBind;
    /**
     * True between register and off; the reportXxx methods check it and return early without it,
     * while updateCallState and updateCallType do not.
     */
    private boolean mIsRegister = false;
    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    public volatile static CallKitManager sInstance;
    /**
     * Null until onServiceConnected; calls reaching it before then throw inside their try blocks
     * and are only logged.
     */
    private ICallKitService mCallKitService;
    /**
     * Most recently reported call; replayed by the bind success callback and cleared once
     * updateCallState reports 7, 9 or 0.
     */
    private VoipCall mTempVoipCall;
    private Application mContext;
    Handler mHandler;
    /**
     * Started minus stopped activities, clamped at zero; for example two starts and one stop give
     * 1.
     */
    private int mActivityCount;

    /**
     * Links the connection outcome to the pending call and to the optional ServerCallBack.
     */
    private OnBindCallKitServiceCallBack mOnBindCallKitServiceCallBack = new OnBindCallKitServiceCallBack() {
        @Override
        public void onFailed() {
            if (mServerCallBack != null) {
                mServerCallBack.onServerFail();
            }
        }

        @Override
        public void onSuccess() {
            // Replays the call stored while bindService was pending, so a report made before
            // binding still reaches the service.
            if (mTempVoipCall != null) {
                // direction 1 is an incoming call
                if (mTempVoipCall.getDirection() == 1) {
                    addIncomingCallImpl(mTempVoipCall);
                } else {
                    addOutgoingCallImpl(mTempVoipCall);
                }
            }

            if (mServerCallBack != null) {
                mServerCallBack.onServerReady();
            }
        }
    };

    public interface OnBindCallKitServiceCallBack {
        void onFailed();

        void onSuccess();
    }

    Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mActivityCount++;
            CallKitLog.i(TAG, "onActivityStarted mActivityCount : " + mActivityCount);
            notifyCallUI();
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mActivityCount--;
            // A stop without a counted start, such as an activity started before register ran,
            // would otherwise push the count below zero.
            if (mActivityCount < 0) {
                mActivityCount = 0;
            }
            CallKitLog.i(TAG, "onActivityStopped mActivityCount : " + mActivityCount);
            notifyCallUI();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * One adapter per manager, handed to the service again on each new connection.
     */
    private ICallKitAdapter mCallKitAdapter = new CallKitAdapterImpl(this);
    /**
     * Set only by the two-argument report methods; cleared by updateCallState on states 7, 9 or 0.
     */
    private ServerCallBack mServerCallBack;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onBindingDied(ComponentName componentName) {
            ServiceConnection.super.onBindingDied(componentName);
            try {
                CallKitLog.i(TAG, "onBindingDied: componentName " + componentName);
                // Marks the manager unbound so the next report rebinds, tells the ServerCallBack
                // of failure, then sends event 102 to the app callback with null extras.
                setBind(false);
                mOnBindCallKitServiceCallBack.onFailed();
                if (mCallBack != null) {
                    mCallBack.onCallKitEvent(102, null);
                }
            } catch (Exception e) {
                CallKitLog.e(TAG, "onBindingDied: " + e);
            }
        }

        @Override
        public void onNullBinding(ComponentName componentName) {
            ServiceConnection.super.onNullBinding(componentName);
            CallKitLog.i(TAG, "onNullBinding: componentName " + componentName);
            // A null binder gives no service interface, so it is handled like a failed bind.
            setBind(false);
            mOnBindCallKitServiceCallBack.onFailed();
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                CallKitLog.i(TAG, "onServiceConnected: name " + componentName);
                mCallKitService = ICallKitService.Stub.asInterface(iBinder);
                // getOpPackageName is only called on API 29 and higher; below that the adapter is
                // not handed to the service here.
                if (Build.VERSION.SDK_INT >= 29) {
                    String packageName = mContext.getOpPackageName();
                    CallKitLog.i(TAG, "onServiceConnected: callingPackage " + packageName);
                    mCallKitService.setCallKitAdapter(mCallKitAdapter, packageName);
                }
                // setBind(true) must come before onSuccess: the replayed add calls notifyCallUI,
                // which returns early while mIsBind is false.
                setBind(true);
                mOnBindCallKitServiceCallBack.onSuccess();
            } catch (Exception e) {
                // If setCallKitAdapter throws, onSuccess is skipped and the held call is not
                // replayed.
                CallKitLog.e(TAG, "onServiceConnected: " + e);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CallKitLog.i(TAG, "onServiceDisconnected: name " + name);
            // Only the flag is cleared; mCallKitService keeps the old proxy, and the next
            // reportIncomingCall or reportOutgoingCall sees mIsBind false and binds again.
            setBind(false);
            mOnBindCallKitServiceCallBack.onFailed();

        }
    };

    /**
     * Sends the call, then pushes the current foreground flag; if reportIncomingCall throws, the
     * UI push is skipped too.
     */
    private void addIncomingCallImpl(VoipCall voipCallAttribute) {
        CallKitLog.i(TAG, "addIncomingCallImpl mIsBind " + mIsBind + ", voipCallAttribute = " + voipCallAttribute);
        try {
            mCallKitService.reportIncomingCall(voipCallAttribute);
            notifyCallUI();
        } catch (Exception e) {
            CallKitLog.e(TAG, "addIncomingCallImpl: " + e);
        }

    }

    private void addOutgoingCallImpl(VoipCall voipCallAttribute) {
        CallKitLog.i(TAG, "addOutgoingCallImpl mIsBind " + mIsBind + ", voipCallAttribute = " + voipCallAttribute);
        try {
            mCallKitService.reportOutgoingCall(voipCallAttribute);
            notifyCallUI();
        } catch (Exception e) {
            CallKitLog.e(TAG, "addOutgoingCallImpl: " + e);
        }
    }
    
    /**
     * Binds with an explicit component and, on API 29 and higher, puts the caller's package in the
     * package_name extra. mIsBind takes bindService's result, which is true once the request is
     * accepted, before onServiceConnected assigns mCallKitService.
     */
    private boolean bindCallKitService() {
        CallKitLog.i(TAG, "bindCallKitService mIsBind " + mIsBind);
        Intent intent = new Intent("android.call.action.callservice");
        intent.setComponent(new ComponentName("com.os.callservice",
                "com.os.callservice.voip.CallService"));
        if (Build.VERSION.SDK_INT >= 29) {
            String packageName = mContext.getOpPackageName();
            CallKitLog.i(TAG, "bindCallKitService callingPackage " + packageName);
            intent.putExtra("package_name", packageName);
        }
        setBind(mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE));
        return mIsBind;
    }

    /**
     * Double-checked locking: only the first callers take the lock, and the inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static CallKitManager getInstance() {
        if (sInstance == null) {
            synchronized (CallKitManager.class) {
                if (sInstance == null) {
                    sInstance = new CallKitManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Initialization function parameter:
     * Application context - unique
     * CallKitCallBack is used to receive callbacks
     */
    private void init(Application context, CallKitCallBack callBack) {
        CallKitLog.i(TAG, "init context " + context + " , callback " + callBack);
        mContext = context;
        mCallBack = callBack;
        // The handler thread is created once and reused on later register calls.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("call_sdk");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        // Unregistering first keeps repeated register calls from adding the lifecycle callbacks
        // twice and counting each start twice.
        mContext.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        mContext.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        mIsRegister = true;
    }

    /**
     * Sends event 101 with foreground set to mActivityCount <= 0; count 0 after the last activity
     * stops gives true, count 2 gives false.
     */
    private void notifyCallUI() {
        if (!mIsBind) {
            CallKitLog.e(TAG, "notifyCallUI faild because not bind");
            return;
        }

        try {
            CallKitLog.i(TAG, "notifyCallUI mActivityCount : " + mActivityCount);
            Bundle bundle = new Bundle();
            bundle.putBoolean("foreground", mActivityCount <= 0);
            mCallKitService.sendCallKitEvent(101, bundle);
        } catch (Exception e) {
            CallKitLog.e(TAG, "notifyCallUI exception : " + e);
        }
    }

    /**
     * Only the callback and register flag are cleared; the handler thread, lifecycle callbacks,
     * mTempVoipCall and mContext stay in place.
     */
    private void unInit() {
        mCallBack = null;
        mIsRegister = false;
    }

    /**
     * Close SDK
     */
    public int off() {
        CallKitLog.i(TAG, "off: mIsRegister = " + mIsRegister + ", mIsBind = " + mIsBind);
        // off always returns 0; afterwards the reportXxx methods return 5 until register runs
        // again.
        if (mIsBind) {
            mContext.unbindService(mServiceConnection);
            setBind(false);
        }
        unInit();
        return 0;
    }

    /**
     * Open SDK
     */
    public int on(Application context) {
        CallKitLog.i(TAG, "on");
        // The context is stored before the support check, so it is set even when on returns 11.
        mContext = context;
        try {
            Uri uri = Uri.parse("content://com.os.callService.provider.voipCall");
            // A null bundle, isWorkable false, which is also getBoolean's default for a missing
            // key, or any exception all give 11; only a workable answer gives 0.
            Bundle bundle = mContext.getContentResolver().call(uri, "isOSSupport", null, null);
            // bundle不为空且支持因此支持开启
            if (bundle != null) {
                boolean isWorkable = bundle.getBoolean("isWorkable");
                if (!isWorkable) {
                    return 11;
                }
            } else {
                return 11;
            }
        } catch (Exception e) {
            return 11;
        }

        CallKitLog.i(TAG, "on: ERROR_NONE");
        return 0;
    }

    /**
     * 初始化SDK
     */
    public void register(CallKitCallBack callBack) {
        CallKitLog.i(TAG, "register");
        // Uses the context stored by on; if on was never called, mContext is null and init fails
        // on its first use of it.
        init(mContext, callBack);
    }

    public void reportCallAudioRouteEvent(String callID, int curAudioRoute, int supportedRouteMask) {
        CallKitLog.i(TAG, "reportCallAudioRouteEvent: mIsBind = " + mIsBind + ", callId = " + callID + ", currentRoute = " + curAudioRoute + ", supportRoute = " + supportedRouteMask);
        // Checks registration, not binding; before the service connects, the call reaches a null
        // mCallKitService and the throw is only logged.
        if (!mIsRegister) {
            CallKitLog.e(TAG, "reportCallAudioRouteEvent: not register");
            return;
        }

        try {
            mCallKitService.reportCallAudioRoute(callID, curAudioRoute, supportedRouteMask);
        } catch (Exception e) {
            CallKitLog.e(TAG, "reportCallAudioRouteEvent: " + e);
        }
    }

    public void reportCallError(String callId, int errorCode, String reason) {
        CallKitLog.i(TAG, "reportCallError callId " + callId + ", errorCode " + errorCode + ", errorMessage " + reason);
        if (!mIsRegister) {
            CallKitLog.e(TAG, "reportCallError: not register");
            return;
        }

        try {
            mCallKitService.reportCallError(callId, errorCode, reason);
        } catch (Exception e) {
            CallKitLog.e(TAG, "reportCallError: " + e);
        }
    }

    public void reportCallMuteEvent(String callId, boolean muted) {
        CallKitLog.i(TAG, "reportCallMuteEvent callId " + callId + ", mute " + muted);
        if (!mIsRegister) {
            CallKitLog.e(TAG, "reportCallMuteEvent: not register");
            return;
        }

        try {
            mCallKitService.reportMute(callId, muted);
        } catch (Exception e) {
            CallKitLog.e(TAG, "reportCallMuteEvent: " + e);
        }
    }

    public void reportCallStateChange(String callId, int state, int errorCode) {
        // errorCode is only logged; the service receives just callId and state.
        CallKitLog.i(TAG, "reportCallStateChange: mIsBind = " + mIsBind + ", callId = " + callId + ", callState = " + state + ", callType = " + errorCode);
        if (!mIsRegister) {
            CallKitLog.e(TAG, "reportCallStateChange: not register");
            return;
        }

        try {
            mCallKitService.reportCallState(callId, state);
        } catch (Exception e) {
            CallKitLog.e(TAG, "reportCallStateChange: " + e);
        }
    }

    /**
     * Returns 5 when not registered, otherwise 0 whether the call was sent now or deferred. While
     * unbound, the call waits in mTempVoipCall and onSuccess sends it after connection; a
     * ServerCallBack stored by an earlier two-argument call is kept and still notified.
     */
    public int reportIncomingCall(VoipCall voipCallAttribute) {
        CallKitLog.i(TAG, "reportIncomingCall: mIsBind = " + mIsBind + ", voipCallAttribute = " + voipCallAttribute);
        if (!mIsRegister) {
            CallKitLog.e(TAG, "reportIncomingCall: not register");
            return 5;
        }
        mTempVoipCall = voipCallAttribute;
        if (mIsBind) {
            addIncomingCallImpl(voipCallAttribute);
        } else {
            bindCallKitService();
        }
        return 0;
    }

    /**
     * Same flow as the one-argument reportIncomingCall, but onSuccess sends the held call through
     * addOutgoingCallImpl because its direction is not 1.
     */
    public int reportOutgoingCall(VoipCall voipCallAttribute) {
        CallKitLog.i(TAG, "reportOutgoingCall: mIsBind = " + mIsBind + ", voipCallAttribute = " + voipCallAttribute);
        if (!mIsRegister) {
            CallKitLog.e(TAG, "reportOutgoingCall: not register");
            return 5;
        }
        mTempVoipCall = voipCallAttribute;
        if (mIsBind) {
            addOutgoingCallImpl(voipCallAttribute);
        } else {
            bindCallKitService();
        }
        return 0;
    }

    public void setBind(boolean bind) {
        mIsBind = bind;
    }

    public void updateCallKitCallBack(CallKitCallBack callBack) {
        CallKitLog.i(TAG, "updateCallKitCallBack callback " + callBack);
        mCallBack = callBack;
    }

    /**
     * Not gated by mIsRegister. States 7, 9 and 0 drop the held call and ServerCallBack, so a
     * later rebind replays nothing; the state still goes to the service afterwards.
     */
    public void updateCallState(String callId, int state) {
        CallKitLog.i(TAG, "updateCallState mIsBind " + mIsBind + ", callId = " + callId + ", callState = " + state);
        try {
            if (mTempVoipCall != null) {
                mTempVoipCall.setVoipCallState(state);
                if (state == 7 ||
                        state == 9 ||
                        state == 0) {
                    mTempVoipCall = null;
                    mServerCallBack = null;
                }
            }
            mCallKitService.reportCallState(callId, state);
        } catch (Exception e) {
            CallKitLog.e(TAG, "updateCallState: " + e);
        }
    }

    public void updateCallType(String callId, int callType) {
        CallKitLog.i(TAG, "updateCallType mIsBind " + mIsBind + ", callId = " + callId + ", callType = " + callType);
        try {
            // Keeps the held call's type in step, so a call replayed after a rebind carries the
            // latest type.
            if (mTempVoipCall != null) {
                mTempVoipCall.setVoipCallType(callType);
            }
            mCallKitService.reportCallType(callId, callType);
        } catch (Exception e) {
            CallKitLog.e(TAG, "updateCallType: " + e);
        }
    }

    /**
     * When bound, the ServerCallBack hears onServerReady at once. Otherwise it hears
     * onServerConnecting after the bind request, and later onServerReady or onServerFail from the
     * connection callbacks.
     */
    public int reportIncomingCall(VoipCall voipCallAttribute, ServerCallBack callBack) {
        CallKitLog.i(TAG, "reportIncomingCall: mIsBind = " + mIsBind + ", voipCallAttribute = " + voipCallAttribute + ", callBack = " + callBack);
        if (!mIsRegister) {
            CallKitLog.e(TAG, "reportIncomingCall: not register");
            return 5;
        }
        mTempVoipCall = voipCallAttribute;
        mServerCallBack = callBack;
        if (mIsBind) {
            addIncomingCallImpl(voipCallAttribute);
            if (mServerCallBack != null) {
                mServerCallBack.onServerReady();
            }
        } else {
            bindCallKitService();
            if (mServerCallBack != null) {
                mServerCallBack.onServerConnecting();
            }
        }
        return 0;
    }

    /**
     * Outgoing twin of the two-argument reportIncomingCall; the ServerCallBack sequence is the
     * same.
     */
    public int reportOutgoingCall(VoipCall voipCallAttribute, ServerCallBack callBack) {
        CallKitLog.i(TAG, "reportOutgoingCall: mIsBind = " + mIsBind + ", voipCallAttribute = " + voipCallAttribute + ", callBack = " + callBack);
        if (!mIsRegister) {
            CallKitLog.e(TAG, "reportOutgoingCall: not register");
            return 5;
        }
        mTempVoipCall = voipCallAttribute;
        mServerCallBack = callBack;
        if (mIsBind) {
            addOutgoingCallImpl(voipCallAttribute);
            if (mServerCallBack != null) {
                mServerCallBack.onServerReady();
            }
        } else {
            bindCallKitService();
            if (mServerCallBack != null) {
                mServerCallBack.onServerConnecting();
            }
        }
        return 0;
    }

}
