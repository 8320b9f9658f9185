/*
 * Defines the Binder callback that delivers an asynchronous authentication result, and the
 * receiving-side stub that unpacks it. The sender passes the task type, result code, message, an
 * optional AuthUser and a level string in one transaction. AuthCallbackStub.onTransact checks the
 * interface token, reads the values in that order and hands them to the subclass's
 * asyncAuthCallback.
 */
package com.zenmerel.police.auth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAuthCallbackAidl extends IInterface {
    /**
     * 返回异步鉴权结果
     */
    void asyncAuthCallback(int authTaskType, int resultCode, String msg, AuthUser authUser, String level) throws RemoteException;

    /**
     * Subclasses implement asyncAuthCallback. attachInterface in the constructor lets
     * queryLocalInterface return this object to callers in the same process.
     */
    abstract class AuthCallbackStub extends Binder implements IAuthCallbackAidl {
        private static final String DESCRIPTOR = "com.zenmerel.police.auth.IAuthCallbackAidl";
        static final int TRANSACTION_asyncAuthCallback = IBinder.FIRST_CALL_TRANSACTION;

        public AuthCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_asyncAuthCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    int authTaskType = data.readInt();
                    int resultCode = data.readInt();
                    String msg = data.readString();
                    AuthUser authUser;
                    // A non-zero int marks that an AuthUser follows. Zero means the sender passed
                    // null and wrote no user fields.
                    if (data.readInt() != 0) {
                        authUser = AuthUser.CREATOR.createFromParcel(data);
                    } else {
                        authUser = null;
                    }
                    // The level sits after the optional user, so it is only in the right place
                    // once the user branch has consumed its fields.
                    String level = data.readString();
                    this.asyncAuthCallback(authTaskType, resultCode, msg, authUser, level);
                    return true;
                }
            }
            // Transaction codes not matched above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
