package com.norvobex.police.market;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hand-written binder contract through which the market app reports results back to this process;
 * the descriptor string and transaction code 1 must match the calling side exactly.
 */
public interface IMarketCallback extends IInterface {
    /**
     * 应用中心异步回调
     *
     * @param stateType    状态类型
     * @param resultType   结果码
     * @param marketResult 调用结果
     */
    public void asyncMarketCallback(int stateType, int resultType, String marketResult) throws RemoteException;

    public static abstract class Stub extends Binder implements IMarketCallback {
        private static final String DESCRIPTOR = "com.norvobex.police.market.IMarketCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers binder's descriptor query, which the other side uses to check which
                // interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // The caller must write the interface token, then stateType, resultType and
                // marketResult in that order.
                case 1: {
                    // A token that differs from DESCRIPTOR makes this throw a SecurityException
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int stateType = data.readInt();
                    int resultType = data.readInt();
                    String marketResult = data.readString();
                    this.asyncMarketCallback(stateType, resultType, marketResult);
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
