/*
 * Defines the Binder interface for starting an authentication task and for registering or
 * unregistering the callback that receives its result. asInterface returns the local object when
 * the binder lives in the same process; otherwise it wraps the binder in AuthTaskProxy, which
 * marshals each call into a Parcel. Each proxy method writes the interface token first and then
 * its arguments, sends a synchronous transaction, and rethrows any exception the remote side
 * reported via readException. Both parcels are recycled in a finally block. The transaction codes
 * are consecutive from FIRST_CALL_TRANSACTION and must match the receiving side.
 */
package com.zenmerel.police.auth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAuthTaskAidl extends IInterface {

    boolean authTask(int authTaskType, AuthParams authParams) throws RemoteException;

    void registerAuthCallback(IAuthCallbackAidl callback) throws RemoteException;

    void unregisterAuthCallback(IAuthCallbackAidl callback) throws RemoteException;

    abstract class AuthTaskStub extends Binder implements IAuthTaskAidl {
        private static final String DESCRIPTOR = "com.zenmerel.police.auth.IAuthTaskAidl";
        /**
         * Codes follow declaration order: authTask, registerAuthCallback and
         * unregisterAuthCallback use FIRST_CALL_TRANSACTION plus 0, 1 and 2.
         */
        static final int TRANSACTION_authTask = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerAuthCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterAuthCallback = IBinder.FIRST_CALL_TRANSACTION + 2;


        /*****************************************AuthTask Proxy*******************************************/

        /**
         * Cast an IBinder object into an IAuthTaskAidl interface,
         * generating a proxy if needed.
         */
        public static IAuthTaskAidl asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds an object only when this descriptor was attached in the
            // same process. In that case calls go straight to it without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAuthTaskAidl))) {
                return ((IAuthTaskAidl) iin);
            }
            return new AuthTaskProxy(obj);
        }

        private static class AuthTaskProxy implements IAuthTaskAidl {
            private IBinder remote;

            AuthTaskProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean authTask(int authTaskType, AuthParams authParams) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(authTaskType);
                    // Writes a presence marker, either 1 followed by the fields or 0 alone for
                    // null, so the receiver knows whether to read an AuthParams.
                    if (authParams != null) {
                        _data.writeInt(1);
                        authParams.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_authTask, _data, _reply, 0);
                    // This must run before the result is read. The reply starts with an exception
                    // header, and readException throws if the remote side reported one.
                    _reply.readException();
                    // The boolean result comes back as an int, and any non-zero value means true.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerAuthCallback(IAuthCallbackAidl callback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder rather than its data, so the remote side can
                    // call back into this process. A null callback is written as a null binder.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(TRANSACTION_registerAuthCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterAuthCallback(IAuthCallbackAidl callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(TRANSACTION_unregisterAuthCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
