/*
 * Delivers one authentication result from the auth service to the listener stored for its task
 * type, and then moves the request queue on. It works through the shared AuthSDK state reached via
 * stub: requestQueue, serviceConnection, authCallback and canContinue. After notifying, it drops
 * the finished request. If nothing is left, it unregisters the callback and unbinds the service.
 * Otherwise it re-sends one remaining request, so the queue drains one callback at a time.
 */
package com.zenmerel.police.auth.sdk;

import android.os.Build;
import android.os.RemoteException;

import com.zenmerel.police.auth.sdk.callback.IAuth;

import java.util.Iterator;

class AuthCallbackRunnable implements Runnable {

    final AuthCallbackStub stub;
    final int authTaskType;
    final int authCode;
    final String authResult;
    final com.zenmerel.police.auth.AuthUser authUser;
    final String level;

    AuthCallbackRunnable(AuthCallbackStub stub,
                         int authTaskType,
                         int authCode,
                         String authResult,
                         com.zenmerel.police.auth.AuthUser authUser,
                         String level) {
        this.stub = stub;
        this.authTaskType = authTaskType;
        this.authCode = authCode;
        this.authResult = authResult;
        this.authUser = authUser;
        this.level = level;
    }

    @Override
    public void run() {
        // A result whose task type is no longer queued, for example because it was already
        // handled, is dropped and only logged.
        if (stub.authSdk.requestQueue.containsKey(authTaskType)) {
            AuthSDK.AidlRequestQueueParams params = stub.authSdk.requestQueue.get(authTaskType);
            AuthLog.d(AuthSDK.TAG, "asyncAuthCallback: authTaskType:" + params);
            IAuth iAuth = null;
            // If the key maps to no params, iAuth stays null and is passed on unchanged.
            if (params != null) {
                iAuth = params.iAuth;
            }
            // Every listener type gets the result in its own form, as notifyError gives errors.
            stub.authSdk.notifyListener(iAuth, authTaskType, authCode, authResult, authUser, level);

            boolean isRemove;
            // Map.remove(key, value) exists only from API 24; it removes the entry only while it
            // still maps to params, so a request stored again under the same type stays queued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isRemove = stub.authSdk.requestQueue.remove(authTaskType, params);
            } else {
                // Below API 24 the removal goes by key only, and isRemove is true only if a
                // non-null value was removed.
                isRemove = false;
                Object o = stub.authSdk.requestQueue.remove(authTaskType);
                if (o != null) {
                    isRemove = true;
                }
            }
            AuthLog.e(AuthSDK.TAG, "asyncAuthCallback 移除状态：" + isRemove);

            // The service binding is torn down only once no request is waiting.
            if (stub.authSdk.requestQueue.isEmpty()) {
                if (stub.authSdk.serviceConnection != null
                        && stub.authSdk.serviceConnection.getAidl() != null) {
                    try {
                        stub.authSdk.serviceConnection
                                .getAidl()
                                .unregisterAuthCallback(stub.authSdk.authCallback);
                    } catch (RemoteException e) {
                        // A failed unregister is only logged, and unbinding still goes ahead.
                        e.printStackTrace();
                        AuthLog.e(AuthSDK.TAG, e.getMessage());
                    }
                }
                AuthSDK.application.unbindService(stub.authSdk.serviceConnection);
                // Clearing the field records that no service connection is held any more.
                stub.authSdk.serviceConnection = null;
            } else {
                // 只继续处理队列中的第一个请求
                Iterator<Integer> iterator = stub.authSdk.requestQueue.keySet().iterator();
                if (iterator.hasNext()) {
                    int type = iterator.next();
                    if (stub.authSdk.requestQueue.containsKey(type)) {
                        AuthSDK.AidlRequestQueueParams p = stub.authSdk.requestQueue.get(type);
                        AuthLog.d(AuthSDK.TAG, "asyncAuthCallback: authTaskType:" + p);
                        if (p != null) {
                            // canContinue is raised before the request is re-enqueued with zero
                            // delay; that request's own callback later restarts the next one.
                            stub.authSdk.canContinue = true;
                            stub.authSdk.enqueueRequest(p, 0L);
                        }
                    }
                }
            }
        } else {
            AuthLog.e(AuthSDK.TAG, "iAuths.containsKey(authTaskType) is false.");
        }
    }
}
