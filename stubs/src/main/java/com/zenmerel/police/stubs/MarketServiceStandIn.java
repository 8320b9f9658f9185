package com.zenmerel.police.stubs;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the market (app-centre) host app, which is another program and is not part of
 * this project. It is the service side of IMarketTaskService as a plain Binder that reads and
 * writes the parcels itself and never attaches an interface, so the SDK's proxy and its callback
 * stub run as they do across processes. Update checks are answered from a small catalogue that
 * its caller fills; opening the market UI reports the states 1, 2 and 3.
 */
public class MarketServiceStandIn extends Binder {
    public static final String PACKAGE = "com.norvobex.police.market";
    private static final String DESCRIPTOR = "com.norvobex.police.market.IMarketTaskService";
    private static final String CALLBACK_DESCRIPTOR = "com.norvobex.police.market.IMarketCallback";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, JSONObject> releases = new HashMap<>();
    private final Set<String> devCodes = new HashSet<>();
    private final Set<String> delistedAppIds = new HashSet<>();
    private IBinder callback;
    /**
     * Every update request as received, and the market UI settings of the last code 2 call, one
     * value per ConfigureFile field in its order.
     */
    public final List<JSONObject> requests = new ArrayList<>();
    public final List<Object> configureFile = new ArrayList<>();

    public MarketServiceStandIn addRelease(String appId, int appInfoId, long verCode, String verName,
                                           String verLog, String appSize, String appName, int isForceUpgrade) {
        try {
            releases.put(appId, new JSONObject().put("appInfoId", appInfoId).put("verCode", verCode)
                    .put("verName", verName).put("verLog", verLog).put("appSize", appSize)
                    .put("appName", appName).put("appId", appId).put("isForceUpgrade", isForceUpgrade));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public MarketServiceStandIn acceptDevCode(String devCode) {
        devCodes.add(devCode);
        return this;
    }

    public MarketServiceStandIn delist(String appId) {
        delistedAppIds.add(appId);
        return this;
    }

    /**
     * Installs the market package with the given version code on the Robolectric device and maps
     * the SDK's bind intent to this binder.
     */
    public MarketServiceStandIn install(long versionCode) {
        HostApps.install(PACKAGE, versionCode, PACKAGE + ".api.IMarketTaskService",
                PACKAGE + ".api.MarketTaskService", this);
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes other than 1, 2, 4 and 5 fall to Binder's default handling, which serves only its
        // own reserved transaction codes and returns false for the rest.
        if (code < 1 || code > 5 || code == 3) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        if (code == 1) {
            String params = data.readString();
            reply.writeNoException();
            reply.writeString(String.valueOf(params != null));
            answerUpdateCheck(params);
        } else if (code == 2) {
            configureFile.clear();
            if (data.readInt() != 0) {
                for (int i = 0; i < 7; i++) {
                    configureFile.add(data.readInt());
                }
                for (int i = 0; i < 9; i++) {
                    configureFile.add(data.readString());
                }
            }
            reply.writeNoException();
            for (int state = 1; state <= 3; state++) {
                postCallback(state, 200, String.format("{\"code\":200,\"data\":%s,\"message\":\"\"}", state));
            }
        } else if (code == 4) {
            callback = data.readStrongBinder();
            reply.writeNoException();
        } else {
            if (data.readStrongBinder() == callback) {
                callback = null;
            }
            reply.writeNoException();
        }
        return true;
    }

    /**
     * Unknown device code gives 12, a delisted app among those asked gives 13, otherwise 0 with one
     * entry per asked app that has a release: the caller first, then each of its appInfos.
     */
    private void answerUpdateCheck(String params) {
        try {
            JSONObject request = new JSONObject(params);
            requests.add(request);
            List<String> appIds = new ArrayList<>();
            appIds.add(request.getString("appId"));
            String appInfos = request.optString("appInfos", "");
            if (!appInfos.isEmpty()) {
                JSONArray array = new JSONArray(appInfos);
                for (int i = 0; i < array.length(); i++) {
                    appIds.add(array.getJSONObject(i).getString("appId"));
                }
            }
            if (!devCodes.contains(request.optString("devCode"))) {
                postCallback(0, 12, error(12, "终端未授权"));
                return;
            }
            JSONArray releaseData = new JSONArray();
            for (String appId : appIds) {
                if (delistedAppIds.contains(appId)) {
                    postCallback(0, 13, error(13, "应用已下架"));
                    return;
                }
                if (releases.containsKey(appId)) {
                    releaseData.put(releases.get(appId));
                }
            }
            postCallback(0, 0, new JSONObject().put("code", 0).put("data", releaseData)
                    .put("message", "检测完成").toString());
        } catch (JSONException e) {
            postCallback(0, 100104, error(100104, "请求解析失败"));
        }
    }

    private static String error(int code, String message) {
        return String.format("{\"code\":%s,\"data\":null,\"message\":\"%s\"}", code, message);
    }

    private void postCallback(final int stateType, final int resultType, final String marketResult) {
        // Results go through the main looper, not back on the calling transaction, and are dropped
        // when no callback is registered by the time they run.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
                    data.writeInt(stateType);
                    data.writeInt(resultType);
                    data.writeString(marketResult);
                    callback.transact(1, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        });
    }
}
