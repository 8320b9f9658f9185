/*
 * Binder callback object that the auth service calls with each result. It logs the call and
 * ignores it when nothing is queued. Otherwise it hands the arguments to an AuthCallbackRunnable
 * posted through authSdk, so all queue handling happens there rather than in this incoming call.
 */
package com.zenmerel.police.auth.sdk;

import android.os.RemoteException;

import com.zenmerel.police.auth.IAuthCallbackAidl;
import com.zenmerel.police.auth.sdk.callback.IAuthTaskType;

import java.util.Locale;
import java.util.Map;

class AuthCallbackStub extends IAuthCallbackAidl.AuthCallbackStub {

    final AuthSDK authSdk;

    AuthCallbackStub(AuthSDK authSdk) {
        this.authSdk = authSdk;
    }

    @Override
    public void asyncAuthCallback(@IAuthTaskType int authTaskType,
                                  int authCode,
                                  String authResult,
                                  com.zenmerel.police.auth.AuthUser authUser,
                                  String level) throws RemoteException {
        // A non-null token is logged as "***" so it never reaches the log; Locale.CHINA affects
        // only the %d formatting.
        AuthLog.e(AuthSDK.TAG, String.format(Locale.CHINA,
                "asyncAuthCallback: authType:%d authCode：%d token: %s user:%s level:%s",
                authTaskType, authCode, authResult == null ? null : "***", authUser, level));

        // No pending request means no listener to notify, so the result is discarded.
        if (authSdk.requestQueue.isEmpty()) {
            return;
        }

        AuthLog.i(AuthSDK.TAG,
                "asyncAuthCallback iAuths:" + authSdk.requestQueue.size() + " auth:" + authSdk.requestQueue);
        for (Map.Entry<Integer, AuthSDK.AidlRequestQueueParams> entry : authSdk.requestQueue.entrySet()) {
            AuthLog.i(AuthSDK.TAG, "asyncAuthCallback entry:" + entry);
        }

        // Zero delay posts the runnable at once; this method returns without touching the queue
        // itself.
        authSdk.postDelayed(
                new AuthCallbackRunnable(this, authTaskType, authCode, authResult, authUser, level), 0L);
    }
}
