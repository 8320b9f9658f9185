/*
 * Declares a Binder IPC contract for a market service: reading parameters by type, passing a
 * ConfigureFile, installing an APK by path, and registering or unregistering callbacks.
 * Stub.asInterface turns a raw IBinder into this interface, handing back the local object when one
 * exists and otherwise wrapping the binder in a Proxy. Each proxy method writes the interface
 * token and then its arguments into a Parcel, sends them under a fixed transaction code from 1 to
 * 5, and reads any remote exception before reading a result. The receiving side must decode the
 * same codes and argument order.
 */
package com.norvobex.police.market;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMarketTaskService extends IInterface {
    /**
     * 获取市场参数
     *
     * @param type 参数类型
     */
    public String getMarketParams(String type) throws RemoteException;

    /**
     * @param configureFile 配置文件
     */
    public void userMarketSilentAbility(ConfigureFile configureFile) throws RemoteException;

    /**
     * 静默安装应用
     *
     * @param apkPath APK地址
     */
    public boolean silentInstallApp(String apkPath) throws RemoteException;

    /**
     * 注册市场回调
     *
     * @param callback 回调接口
     */
    public void registerMarketCallback(IMarketCallback callback) throws RemoteException;

    /**
     * 注销市场回调
     *
     * @param callback 回调接口
     */
    public void unregisterMarketCallback(IMarketCallback callback) throws RemoteException;

    /**
     * Stub is the entry point for converting a raw IBinder into this interface through
     * asInterface.
     */
    public static abstract class Stub extends Binder implements IMarketTaskService {
        /**
         * Cast an IBinder object into an IMarketTaskService interface,
         * generating a proxy if needed.
         */
        public static IMarketTaskService asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder was created in this
            // process under this descriptor; such calls then run directly with no marshalling.
            IInterface iin = obj.queryLocalInterface("com.norvobex.police.market.IMarketTaskService");
            if (((iin != null) && (iin instanceof IMarketTaskService))) {
                return ((IMarketTaskService) iin);
            }
            // Otherwise a new Proxy is built on each call, and it forwards every method across the
            // process boundary.
            return new IMarketTaskService.Stub.Proxy(obj);
        }

        private static class Proxy implements IMarketTaskService {
            /**
             * The binder that every transaction is sent to; asBinder also returns it.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getMarketParams(String type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    // The token lets the receiver check the descriptor before reading arguments;
                    // every method writes the same string, and it must match the one asInterface
                    // queries.
                    data.writeInterfaceToken("com.norvobex.police.market.IMarketTaskService");
                    data.writeString(type);
                    // Flags 0 make this a blocking two-way call, so the reply is filled before
                    // transact returns.
                    remote.transact(1, data, reply, 0);
                    // readException rethrows an exception raised on the remote side, so the result
                    // is read only after a successful call.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void userMarketSilentAbility(ConfigureFile configureFile) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.norvobex.police.market.IMarketTaskService");
                    // A leading int of 1 or 0 tells the reader whether a ConfigureFile follows; a
                    // null argument sends only the 0.
                    if (configureFile != null) {
                        data.writeInt(1);
                        configureFile.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean silentInstallApp(String apkPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken("com.norvobex.police.market.IMarketTaskService");
                    data.writeString(apkPath);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    // The boolean comes back as an int, and any non-zero value counts as true: 1
                    // gives true and 0 gives false.
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void registerMarketCallback(IMarketCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.norvobex.police.market.IMarketTaskService");
                    // The callback is sent as its binder so the service can call back into this
                    // process; a null callback is written as a null binder.
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterMarketCallback(IMarketCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.norvobex.police.market.IMarketTaskService");
                    // Unregistering sends the callback's binder in the same form that
                    // registerMarketCallback uses.
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
