/*
 * Carries eight call actions between processes over a Binder: answer, answer with a type, reject,
 * disconnect, mute, change the call type, change the audio route, and a generic event with a
 * Bundle. Callers get the interface from Stub.asInterface: in the same process they get the Stub
 * itself, otherwise a Proxy that writes one Parcel per call and transacts it. On the receiving
 * side, onTransact matches the code, checks the interface token, reads the arguments in the order
 * the Proxy wrote them and calls the implementation. The codes, argument order and encodings must
 * stay identical on both sides.
 */
package com.dalromex.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the system call service calls the app (the app implements Stub,
 * see CallKitAdapterImpl). Written in the shape of AIDL output: Stub unmarshals transactions,
 * Proxy marshals them.
 */
public interface ICallKitAdapter extends IInterface {
    void answerCall(String callId) throws RemoteException;

    void answerCallWithType(String callId, int callType) throws RemoteException;

    void changeAudioRoute(String callId, int audioRoute) throws RemoteException;

    void changeCallType(String callId, int callType) throws RemoteException;

    void disconnectCall(String callId) throws RemoteException;

    void mute(String callId, boolean mute) throws RemoteException;

    void onCallKitEvent(int event, Bundle extras) throws RemoteException;

    void rejectCall(String callId) throws RemoteException;

    abstract class Stub extends Binder implements ICallKitAdapter {
        /**
         * Every Proxy call writes this as its interface token, and enforceInterface checks it. A
         * mismatch makes the transaction throw SecurityException.
         */
        static final String DESCRIPTOR = "com.dalromex.service.ICallKitAdapter";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION (answerCall) to +7 (rejectCall).
         * The range check in onTransact relies on rejectCall staying the highest code.
         */
        static final int TRANSACTION_answerCall = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_answerCallWithType = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_changeAudioRoute = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_changeCallType = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_disconnectCall = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_mute = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onCallKitEvent = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_rejectCall = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            // Registers this object as the local implementation for DESCRIPTOR, which is what lets
            // asInterface return it without a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICallKitAdapter asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process, queryLocalInterface returns the Stub, and calls go to it
            // directly without marshalling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICallKitAdapter) {
                return (ICallKitAdapter) local;
            }
            // For a remote binder, the Proxy turns each method call into a transaction.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks for the descriptor, as IBinder.getInterfaceDescriptor
            // does.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the eight call codes fall back to Binder's own handling.
            if (code < TRANSACTION_answerCall || code > TRANSACTION_rejectCall) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_answerCall:
                    answerCall(data.readString());
                    break;
                case TRANSACTION_answerCallWithType:
                    answerCallWithType(data.readString(), data.readInt());
                    break;
                case TRANSACTION_changeAudioRoute:
                    changeAudioRoute(data.readString(), data.readInt());
                    break;
                case TRANSACTION_changeCallType:
                    changeCallType(data.readString(), data.readInt());
                    break;
                case TRANSACTION_disconnectCall:
                    disconnectCall(data.readString());
                    break;
                case TRANSACTION_mute:
                    // Booleans travel as ints: the Proxy writes 1 or 0, and any nonzero value
                    // reads as true.
                    mute(data.readString(), data.readInt() != 0);
                    break;
                case TRANSACTION_onCallKitEvent:
                    // A leading int says whether a Bundle follows, and 0 gives null extras. The
                    // Bundle must be read only after this flag.
                    onCallKitEvent(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    break;
                // Only rejectCall's code can reach default: the range check above keeps out every
                // other code, and the other seven codes have their own cases.
                default:
                    rejectCall(data.readString());
                    break;
            }
            // reply is null for one-way calls. Otherwise writeNoException lets the Proxy's
            // readException return normally.
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }

        private static final class Proxy implements ICallKitAdapter {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends synchronously (flags 0) and blocks until the reply arrives, and readException
             * rethrows a remote failure here. Both parcels are recycled afterwards, so data must
             * not be used after this call.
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
             * Starts each call whose first argument is callId: the token first, then callId, in
             * the order onTransact reads them.
             */
            private static Parcel start(String callId) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(callId);
                return data;
            }

            @Override
            public void answerCall(String callId) throws RemoteException {
                call(TRANSACTION_answerCall, start(callId));
            }

            @Override
            public void answerCallWithType(String callId, int callType) throws RemoteException {
                Parcel data = start(callId);
                data.writeInt(callType);
                call(TRANSACTION_answerCallWithType, data);
            }

            @Override
            public void changeAudioRoute(String callId, int audioRoute) throws RemoteException {
                Parcel data = start(callId);
                data.writeInt(audioRoute);
                call(TRANSACTION_changeAudioRoute, data);
            }

            @Override
            public void changeCallType(String callId, int callType) throws RemoteException {
                Parcel data = start(callId);
                data.writeInt(callType);
                call(TRANSACTION_changeCallType, data);
            }

            @Override
            public void disconnectCall(String callId) throws RemoteException {
                call(TRANSACTION_disconnectCall, start(callId));
            }

            @Override
            public void mute(String callId, boolean mute) throws RemoteException {
                Parcel data = start(callId);
                data.writeInt(mute ? 1 : 0);
                call(TRANSACTION_mute, data);
            }

            @Override
            public void onCallKitEvent(int event, Bundle extras) throws RemoteException {
                // This call has no callId: it writes the event int first, then the Bundle presence
                // flag and the Bundle, in the order onTransact reads them.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(event);
                if (extras != null) {
                    data.writeInt(1);
                    extras.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_onCallKitEvent, data);
            }

            @Override
            public void rejectCall(String callId) throws RemoteException {
                call(TRANSACTION_rejectCall, start(callId));
            }
        }
    }
}
