package com.zenmerel.police.stubs;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the unified-authentication host app, a sign-in service that is another program and
 * is not rebuilt here. It is the service side of IAuthTaskAidl as a plain Binder that reads the
 * request parcel field by field and writes the callback parcel itself, never attaching an
 * interface, so the SDK's proxy and callback stub run as they do across processes. It signs in
 * the one user its caller gives: tasks 0 and 2 issue a new token, the other tasks answer only for
 * a token it issued.
 */
public class AuthServiceStandIn extends Binder {
    public static final String PACKAGE = "com.zenmerel.police.auth";
    private static final String DESCRIPTOR = "com.zenmerel.police.auth.IAuthTaskAidl";
    private static final String CALLBACK_DESCRIPTOR = "com.zenmerel.police.auth.IAuthCallbackAidl";
    private static final int INVALID_TOKEN = 901;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final User user;
    private final String level;
    private final Set<String> tokens = new HashSet<>();
    /**
     * The auth type codes bound for the user, and every request as received.
     */
    public final Set<Integer> boundAuthTypes = new TreeSet<>();
    public final List<Request> requests = new ArrayList<>();
    private IBinder callback;

    public AuthServiceStandIn(User user, String level) {
        this.user = user;
        this.level = level;
    }

    /**
     * Installs the auth package with the given version code on the Robolectric device, maps the
     * SDK's bind intent to this binder and makes an active network available.
     */
    public AuthServiceStandIn install(long versionCode) {
        Application application = HostApps.install(PACKAGE, versionCode, PACKAGE + ".api.IAuthApiService",
                PACKAGE + ".api.IAuthApiService", this);
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case FIRST_CALL_TRANSACTION: {
                data.enforceInterface(DESCRIPTOR);
                final int authTaskType = data.readInt();
                final Request request = data.readInt() != 0 ? new Request(data) : null;
                requests.add(request);
                reply.writeNoException();
                reply.writeInt(1);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(authTaskType, request);
                    }
                });
                return true;
            }
            case FIRST_CALL_TRANSACTION + 1:
                data.enforceInterface(DESCRIPTOR);
                callback = data.readStrongBinder();
                reply.writeNoException();
                return true;
            case FIRST_CALL_TRANSACTION + 2:
                data.enforceInterface(DESCRIPTOR);
                if (data.readStrongBinder() == callback) {
                    callback = null;
                }
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private void answer(int authTaskType, Request request) {
        if (authTaskType == 0 || authTaskType == 2) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            callback(authTaskType, 200, token, authTaskType == 2 ? token : null);
            return;
        }
        String token = request == null ? null : request.authToken;
        if (!tokens.contains(token)) {
            callback(authTaskType, INVALID_TOKEN, "无效token", null);
        } else if (authTaskType == 1) {
            callback(authTaskType, 200, token, token);
        } else {
            if (authTaskType == 3) {
                boundAuthTypes.add(request.authType);
            } else if (authTaskType == 4) {
                boundAuthTypes.remove(request.authType);
            }
            callback(authTaskType, 200, boundAuthTypes.toString(), null);
        }
    }

    /**
     * Writes the result as the SDK's callback stub reads it; the user is sent with the given token
     * when userToken is not null.
     */
    private void callback(int authTaskType, int code, String result, String userToken) {
        if (callback == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
            data.writeInt(authTaskType);
            data.writeInt(code);
            data.writeString(result);
            if (userToken != null) {
                data.writeInt(1);
                user.writeTo(data, userToken);
            } else {
                data.writeInt(0);
            }
            data.writeString(code == 200 ? level : null);
            callback.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * One authTask request as the SDK's AuthParams writes it.
     */
    public static class Request {
        public final String sysCode;
        public final String authToken;
        public final String packageName;
        public final int authMethodType;
        public final String sendTypes;
        public final int authType;
        public final boolean isBind;
        public final int themeColor;
        public final float alpha;
        public final int sdkVersionCode;
        public final String sdkVersionName;
        public final String alternateFields;

        Request(Parcel in) {
            sysCode = in.readString();
            authToken = in.readString();
            packageName = in.readString();
            authMethodType = in.readInt();
            sendTypes = in.readString();
            authType = in.readInt();
            // The SDK writes isBind inverted: 0 for true.
            isBind = in.readInt() == 0;
            themeColor = in.readInt();
            alpha = in.readFloat();
            sdkVersionCode = in.readInt();
            sdkVersionName = in.readString();
            alternateFields = in.readString();
        }
    }

    /**
     * The signed-in user, written in the order of the SDK's AuthUser parcel.
     */
    public static class User {
        public String userName;
        public String realName;
        public String orgId;
        public String orgName;
        public String phoneNum;
        public String workPhone;
        public String email;
        public int age;
        public String birthdate;
        public String code;
        public String policeTypeId;
        public String policeTypeName;
        public String userNum;
        public int orderId;
        public String profilePhoto;
        public String sysTypeId;

        void writeTo(Parcel dest, String token) {
            dest.writeString(userName);
            dest.writeString(realName);
            dest.writeString(orgId);
            dest.writeString(orgName);
            dest.writeString(phoneNum);
            dest.writeString(workPhone);
            dest.writeString(email);
            dest.writeInt(age);
            dest.writeString(birthdate);
            dest.writeString(code);
            dest.writeString(policeTypeId);
            dest.writeString(policeTypeName);
            dest.writeString(userNum);
            dest.writeString(token);
            dest.writeInt(orderId);
            dest.writeString(profilePhoto);
            dest.writeString(sysTypeId);
        }
    }
}
