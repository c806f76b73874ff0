/*
 * Carries a call-reporting API across a Binder. The caller side uses Proxy, which writes the
 * interface token, then each argument in a fixed order, then sends a numbered transaction. The
 * receiving side subclasses Stub, whose onTransact checks the token, reads the arguments back in
 * the same order and calls the matching abstract method. asInterface picks between the two: an
 * in-process Stub is used directly, and any other binder gets a Proxy. Nullable Parcelable
 * arguments go over the wire as an int flag, followed by the object only when the flag is 1.
 */
package com.dalromex.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the system call service that CallKitManager binds to: the app reports its
 * calls and their state, and hands over its ICallKitAdapter. Written in the shape of AIDL output.
 */
public interface ICallKitService extends IInterface {
    /**
     * Proxy sends a null adapter as a null binder, then the package name.
     */
    void setCallKitAdapter(ICallKitAdapter adapter, String packageName) throws RemoteException;

    void reportIncomingCall(VoipCall call) throws RemoteException;

    void reportOutgoingCall(VoipCall call) throws RemoteException;

    void reportCallState(String callId, int state) throws RemoteException;

    void reportCallType(String callId, int callType) throws RemoteException;

    void reportCallAudioRoute(String callId, int currentRoute, int supportedRouteMask) throws RemoteException;

    void reportCallError(String callId, int errorCode, String reason) throws RemoteException;

    void reportMute(String callId, boolean muted) throws RemoteException;

    void sendCallKitEvent(int event, Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements ICallKitService {
        /**
         * Proxy writes this token into every request, and enforceInterface requires it to match,
         * so both sides must hold the same string. It is also the answer to the
         * INTERFACE_TRANSACTION query.
         */
        static final String DESCRIPTOR = "com.dalromex.service.ICallKitService";
        /**
         * The codes are consecutive from FIRST_CALL_TRANSACTION. The range check in onTransact
         * takes this one as the lowest and sendCallKitEvent as the highest, and the switch's
         * default branch takes sendCallKitEvent as the only code it doesn't list. Adding or
         * reordering a code means changing all three places.
         */
        static final int TRANSACTION_setCallKitAdapter = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_reportIncomingCall = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_reportOutgoingCall = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_reportCallState = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_reportCallType = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_reportCallAudioRoute = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_reportCallError = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_reportMute = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_sendCallKitEvent = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it when the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICallKitService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local result means the Stub lives in this process, so calls go straight
            // to it without parceling. A remote binder returns null here and gets wrapped in a
            // Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICallKitService) {
                return (ICallKitService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before the token check, because such a request
            // carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder's default handling and are never
            // dispatched to these methods.
            if (code < TRANSACTION_setCallKitAdapter || code > TRANSACTION_sendCallKitEvent) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws when the request's token differs from DESCRIPTOR, so a mismatched caller
            // reaches none of the methods below.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_setCallKitAdapter:
                    setCallKitAdapter(ICallKitAdapter.Stub.asInterface(data.readStrongBinder()), data.readString());
                    break;
                case TRANSACTION_reportIncomingCall:
                    // A flag of 0 gives null; any other value means a VoipCall follows and is read
                    // from the parcel. This mirrors Proxy.reportCall.
                    reportIncomingCall(data.readInt() != 0 ? VoipCall.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_reportOutgoingCall:
                    reportOutgoingCall(data.readInt() != 0 ? VoipCall.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_reportCallState:
                    reportCallState(data.readString(), data.readInt());
                    break;
                case TRANSACTION_reportCallType:
                    reportCallType(data.readString(), data.readInt());
                    break;
                case TRANSACTION_reportCallAudioRoute:
                    reportCallAudioRoute(data.readString(), data.readInt(), data.readInt());
                    break;
                case TRANSACTION_reportCallError:
                    reportCallError(data.readString(), data.readInt(), data.readString());
                    break;
                case TRANSACTION_reportMute:
                    // The boolean travels as an int, written by Proxy as 1 or 0.
                    reportMute(data.readString(), data.readInt() != 0);
                    break;
                // After the range check, sendCallKitEvent is the only code left here: the event
                // int, then a Bundle guarded by a flag.
                default:
                    sendCallKitEvent(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    break;
            }
            // reply is null for one-way transactions. Proxy always passes a reply, and this header
            // is what lets its readException return normally.
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }

        private static final class Proxy implements ICallKitService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Every request starts with the token, which the receiving side checks with
             * enforceInterface.
             */
            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Flag 0 makes the transaction blocking: it returns once the remote method has run,
             * and readException rethrows any exception the remote side wrote. Both parcels are
             * recycled in finally, so callers must not touch data after this returns.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shared by the incoming and outgoing reports: a 1 flag followed by the call, or a
             * lone 0 for null.
             */
            private void reportCall(int code, VoipCall call) throws RemoteException {
                Parcel data = start();
                if (call != null) {
                    data.writeInt(1);
                    call.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(code, data);
            }

            @Override
            public void setCallKitAdapter(ICallKitAdapter adapter, String packageName) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(adapter == null ? null : adapter.asBinder());
                data.writeString(packageName);
                call(TRANSACTION_setCallKitAdapter, data);
            }

            @Override
            public void reportIncomingCall(VoipCall call) throws RemoteException {
                reportCall(TRANSACTION_reportIncomingCall, call);
            }

            @Override
            public void reportOutgoingCall(VoipCall call) throws RemoteException {
                reportCall(TRANSACTION_reportOutgoingCall, call);
            }

            @Override
            public void reportCallState(String callId, int state) throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                data.writeInt(state);
                call(TRANSACTION_reportCallState, data);
            }

            @Override
            public void reportCallType(String callId, int callType) throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                data.writeInt(callType);
                call(TRANSACTION_reportCallType, data);
            }

            @Override
            public void reportCallAudioRoute(String callId, int currentRoute, int supportedRouteMask)
                    throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                data.writeInt(currentRoute);
                data.writeInt(supportedRouteMask);
                call(TRANSACTION_reportCallAudioRoute, data);
            }

            @Override
            public void reportCallError(String callId, int errorCode, String reason) throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                data.writeInt(errorCode);
                data.writeString(reason);
                call(TRANSACTION_reportCallError, data);
            }

            @Override
            public void reportMute(String callId, boolean muted) throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                // Sent as 1 or 0; the receiving side treats any nonzero value as true.
                data.writeInt(muted ? 1 : 0);
                call(TRANSACTION_reportMute, data);
            }

            @Override
            public void sendCallKitEvent(int event, Bundle extras) throws RemoteException {
                Parcel data = start();
                data.writeInt(event);
                // Same flag scheme as reportCall, so the receiving side can rebuild a null Bundle.
                if (extras != null) {
                    data.writeInt(1);
                    extras.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_sendCallKitEvent, data);
            }
        }
    }
}
