/*
 * Holds the SDK's static configuration and runs an update check against the market app's remote
 * AIDL service. A caller runs init from its Application, may set UI, queue and preset options,
 * then calls detectAppUpdates or checkUpgrade. startUpgradeCheck validates setup and the installed
 * market version, builds a JSON request and hands it to bindMarketService, which binds on the main
 * looper and retries through an authorization activity. Once connected, MarketServiceConnection
 * registers marketCallback and sends the request. Results come back through asyncMarketCallback,
 * which routes them to the listener via notifyResult and posts dialog tasks, all sharing the
 * static fields below.
 */
package com.zenmerel.police.market.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AndroidRuntimeException;

import com.zenmerel.police.market.bean.MarketAppInfoBean;
import com.zenmerel.police.market.callback.AbstractMarketResult;
import com.zenmerel.police.market.prompt.PromptUtils;
import com.zenmerel.police.market.prompt.style.ColoredPromptStyle;
import com.zenmerel.police.market.utils.AppUtils;
import com.zenmerel.police.market.utils.ApplicationHolder;
import com.zenmerel.police.market.utils.Constants;
import com.zenmerel.police.market.utils.LogUtils;
import com.zenmerel.police.market.utils.StateType;
import com.zenmerel.police.market.utils.StringUtils;
import com.norvobex.police.market.ConfigureFile;
import com.norvobex.police.market.IMarketCallback;
import com.norvobex.police.market.IMarketTaskService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用中心SDK配置及应用更新方法的实现
 */
public class MarketConfigure {
    /**
     * 应用中心任务是否正在进行
     */
    static boolean marketBusy = false;
    /**
     * 更新检测过程中是否检查到应用有更新
     */
    static boolean updateAvailable = false;
    /**
     * Proxy to the remote service, set in onServiceConnected and cleared in onServiceDisconnected
     * and unbindMarketService; unbindMarketService only unregisters and unbinds while this is
     * non-null.
     */
    static IMarketTaskService marketTaskService;
    // 应用中心远程服务的回调监听
    static IMarketCallback marketCallback = new IMarketCallback.Stub() {
        /**
         * 更新检测回调处理及静默安装回调处理
         * @param stateType     状态类型
         * @param resultType    结果码，200表示调用成功
         * @param marketResult  API调用结果
         * @throws RemoteException 远程服务异常
         */
        @Override
        public void asyncMarketCallback(int stateType, int resultType, String marketResult) throws RemoteException {
            // A result of 200 carries a state change from the market UI or install flow, chosen by
            // stateType; any other resultType is treated as the outcome of an update check and
            // handled in the else branch.
            LogUtils.printLog("MarketConfigure", "iMarketCallback asyncMarketCallback:" + stateType);
            if (resultType == 200) {
                if (stateType == StateType.CANCEL) {
                    // 清空状态值并取消进度弹窗，然后解绑远程服务
                    completeTask();
                    unbindMarketService();
                } else if (stateType == StateType.TO_LOADING) {
                    // TO_LOADING and TO_INSTALL only post confirmation tasks to the main looper,
                    // because this method can be entered on a binder thread where dialogs must not
                    // be touched.
                    postConfirmFirstTask();
                } else if (stateType == StateType.TO_INSTALL) {
                    postConfirmSecondTask();
                } else if (stateType == StateType.RET_FAIL) {
                    // 应用中心未打开，提示打开
                    marketBusy = false;
                    // Code is the state type itself, and the result goes to both listener methods
                    // with newVerExists passed as true, unlike reportFailure and reportError,
                    // which pass false.
                    notifyResult(Integrated.BOTH, String.format("{\"code\": %s,\"data\": null,\"message\": \"%s\"}", stateType, "请先打开应用中心，稍后重试"), true);
                    unbindMarketService();
                } else if (stateType == StateType.TO_CLOSE) {
                    // 清空状态值并解绑远程服务
                    resetState();

                    // Unlike CANCEL, TO_CLOSE clears the flags inline and posts no CancelTask.
                    marketBusy = false;
                    updateAvailable = false;
                    unbindMarketService();
                }
            } else {
                // On a non-200 result the callback is unregistered and the service unbound, so
                // the next bind starts from a released connection.
                unbindMarketService();
                // A null payload, after unbinding, reports a RET_FAIL network error and skips the
                // listener notification and dialogs below.
                if (marketResult == null) {
                    reportFailure(StateType.RET_FAIL, "网络请求异常!");
                    return;
                }

                String marketResultMessage = null;
                // If the payload is not JSON or has no message key, the exception is only printed
                // and marketResultMessage stays null, which the unauthorized-terminal branch
                // replaces with its default text.
                try {
                    marketResultMessage = new JSONObject(marketResult).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LogUtils.logWithCallerName("MarketResponseHandler marketResult"
                        + marketResult + " code = " + resultType + " msg = " + marketResultMessage);
                // resultListener非空，则回调
                notifyMarketResult(resultType, marketResultMessage, marketResult);
                // By now the listener has already received the raw payload through
                // notifyMarketResult; these branches add the two-argument result and any dialog.
                // RET_SUCCESS goes on to parse the data array and decide whether to prompt.
                if (resultType == StateType.RET_SUCCESS) {
                    handleUpdateResult(marketResult);
                } else if (resultType == StateType.OFF_SHELF) {
                    notifyResultIfNotEmpty(marketResult);
                    // An off-shelf app sets upgradeDetected and shows the delisted dialog 10 ms
                    // later on the main thread.
                    postDelistedDialogTask(marketResult);
                } else if (resultType == StateType.UNAUTHORIZED_TERMINAL) {
                    notifyResultIfNotEmpty(marketResult);
                    if (StringUtils.isEmpty(marketResultMessage))
                        marketResultMessage = "应用未授权";
                    // An unauthorized terminal gets a warning dialog, with a fixed default text
                    // when the service sent no message.
                    postWarningDialogTask(marketResultMessage);
                } else {
                    notifyResultIfNotEmpty(marketResult);
                }
            }
        }
    };

    /**
     * 是否使用SDK的默认更新提示窗口
     *
     * @param defaultUpgradeUi SDK携带的升级进度条&弹窗开关
     * @param color            更新提示界面的色值
     */
    public static void setUpgradeMethod(boolean defaultUpgradeUi, int color) {
        // defaultUpgradeUi is read in handleUpdateResult to decide whether to post
        // ConfigUpdateTask; themeColor is read by dismissRunnable and sent in the ConfigureFile
        // for MARKET_UI.
        MarketConfigure.defaultUpgradeUi = defaultUpgradeUi;
        themeColor = color;
    }

    /**
     * 设置更新检测队列
     *
     * @param queue 更新序列号
     */
    public static void setQueue(int queue) {
        // Index into the returned data array used by handleUpdateResult; an index at or beyond the
        // array length falls back to 0. Example: with 2 entries, queue 1 picks entry 1 and queue 2
        // picks entry 0.
        MarketConfigure.queue = queue;
    }

    /**
     * 设置预设类型
     *
     * @param preset 类型
     */
    public static void setPreset(@IntRange(from = 0, to = 99) int preset) {
        // Forwarded as the first ConfigureFile argument when the market UI opens; the range
        // annotation is a lint hint and is not checked at run time.
        MarketConfigure.preset = preset;
    }

    /**
     * 设置是否跳过已完成的任务
     *
     * @param passIfAlreadyCompleted 是否跳过已完成的任务
     */
    public static void setPassIfAlreadyCompleted(boolean passIfAlreadyCompleted) {
        // Read when the MARKET_UI connection builds its ConfigureFile.
        MarketConfigure.passIfAlreadyCompleted = passIfAlreadyCompleted;
    }

    /**
     * 设置是否使用应用中心的下载助手，当前不做处理
     */
    public static void setUseMarketDownloadHelper(boolean useMarketDownloadHelper) {
    }

    /**
     * 设置可选的用户名和真实姓名
     */
    public static void setOptionalNames(String userName, String realName) {
        // Sent as userName and realName in every update request; org.json drops a key whose put
        // value is null, so passing null omits that field.
        MarketConfigure.optionalUserName = userName;
        MarketConfigure.optionalRealName = realName;
    }

    /**
     * 设置Log打印开关
     */
    public static void setLogEnabled(boolean enabled) {
        // Writes the static LogUtils.DEBUG flag directly, so the change is global and applies to
        // every later read of it.
        LogUtils.DEBUG = enabled;
    }

    /**
     * 检查应用更新
     */
    private static void startUpgradeCheck(boolean newInterface, @NonNull Activity activity, boolean isDebugApp,
                                          @Nullable String appInfos, @NonNull AbstractMarketResult resultListener) {
        // The listener, activity and debug flag are stored before the init checks, so even a call
        // that then throws replaces the previous call's values.
        MarketConfigure.resultListener = resultListener;
        MarketConfigure.activity = activity;
        MarketConfigure.componentName = activity.getComponentName();
        MarketConfigure.checkTestRelease = isDebugApp;

        // devCode, application and deviceType are set only by init(Context, String,
        // MarketDeviceType); a null devCode or deviceType passed to init also fails here.
        if (devCode == null) {
            throw new MarketSdkException("u should init first");
        }

        if (application == null) {
            throw new MarketSdkException("u should init first");
        }

        if (deviceType == null) {
            throw new MarketSdkException("u should init first");
        }

        // A missing or disabled market app is reported through the listener with code -404 instead
        // of being thrown.
        if (!AppUtils.isAppEnabled(MarketConfigure.activity, "com.norvobex.police.market")) {
            reportError(MarketSDKErrorCode.MARKET_APP_NOT_FOUND, "应用中心客户端未安装!");
            return;
        }
        String appIcPackageName = "com.norvobex.police.market";
        long appIcVersionCode = 0;
        PackageManager packageManager = application.getPackageManager();
        PackageInfo packInfo = null;
        try {
            // If the lookup fails, the version code stays 0 and the check below reports the market
            // as too old.
            packInfo = packageManager.getPackageInfo(appIcPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logWithCallerName("e = " + e.getMessage());
            e.printStackTrace();
        }
        if (packInfo != null) {
            // getLongVersionCode exists from API 28; older releases only have the int versionCode
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appIcVersionCode = packInfo.getLongVersionCode();
            } else {
                appIcVersionCode = packInfo.versionCode;
            }
        }
        // Market versions below 37 cannot serve this SDK: the listener gets code -20 with a data
        // object describing the SDK version, and no bind is attempted.
        if (appIcVersionCode < 37L) {
            JSONObject apiJsonObj = new JSONObject();
            try {
                apiJsonObj.put("marketSDKVersionCode", 16);
                apiJsonObj.put("marketSDKVersionName", "3.0.16.11");
                apiJsonObj.put("marketSDKDescription", "应用中心版本低于37版本，无法提供服务。");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String dataInfo = String.valueOf(apiJsonObj);
            notifyResult(Integrated.BOTH, String.format("{\"code\": %s,\"data\": %s,\"message\": \"%s\"}", MarketSDKErrorCode.MARKET_VERSION_TOO_LOW,
                    StringUtils.isEmpty(dataInfo) ? "3.0.16.11" : dataInfo,
                    "应用中心客户端版本过低，请升级后使用或者使用低版本SDK集成。"), false);
            return;
        }
        // Each new check restarts the bind retry counter from zero.
        retryCount = 0;
        // Request object sent as a string to getMarketParams once the service connects; key names
        // must match what the remote side parses.
        JSONObject dataList = new JSONObject();
        try {
            dataList.put("devCode", devCode);
            String appId = application.getPackageName();
            dataList.put("appId", appId);
            // Placeholder label kept if this package's own ApplicationInfo cannot be found.
            String appName = "appName";
            PackageManager pm = application.getPackageManager();
            try {
                appName = pm.getApplicationLabel(pm.getApplicationInfo(appId, PackageManager.GET_META_DATA)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            dataList.put("appName", appName);
            String appVerCode = String.valueOf(AppUtils.getVersionCode(application, application.getPackageName()));
            dataList.put("appVerCode", appVerCode);
            // In debug mode the prompt is restyled red for 800 ms to flag a test-release check,
            // then dismissRunnable restores the theme style; otherwise the restore runs after 10
            // ms. Removing a pending dismissRunnable first keeps an earlier restore from cutting
            // the red style short.
            if (isDebugApp) {
                mainHandler.removeCallbacks(dismissRunnable);
                PromptUtils.setStyle(new ColoredPromptStyle(Color.RED, Color.WHITE));
                PromptUtils.show("当前处于检查测试发布更新");
                mainHandler.postDelayed(dismissRunnable, 800);
                LogUtils.printLog("MarketConfigure", "当前处于检查测试发布更新");
            } else {
                mainHandler.postDelayed(dismissRunnable, 10);
            }
            // isDebug is sent as the string 1 or 0, not as a JSON boolean.
            dataList.put("isDebug", isDebugApp ? "1" : "0");
            dataList.put("sdkCode", Constants.SDK_VERSION_CODE_HEX);
            dataList.put("sdkVersionName", "3.0.16.11");
            dataList.put("devcieType", deviceType.getCode());
            dataList.put("userName", optionalUserName);
            dataList.put("realName", optionalRealName);
            // 添加批量更新检测处理
            if (!StringUtils.isEmpty(appInfos)) {
                // An invalid batch list has already been reported to the listener, so returning
                // here skips binding entirely.
                if (!validateAppInfos(appInfos)) {
                    return;
                }
                dataList.put("appInfos", appInfos);
            }
            // additional is null for detectAppUpdates and deviceFlags-imsi1 for the deprecated
            // checkUpgrade; a null put removes the key, so the new path sends no additional field.
            dataList.put("additional", MarketConfigure.additional);
        } catch (JSONException e) {
            // The exception is only printed and binding still proceeds with whatever keys were
            // added before it.
            e.printStackTrace();
        }
        // Binds at once with the UPDATE type, carrying the request string as the connection's
        // data.
        bindMarketService(MarketApiType.UPDATE, dataList.toString(), 0);
    }

    /**
     * Main-looper handler used for listener callbacks, prompt style changes, dialog tasks and bind
     * attempts, so all of them run on the UI thread in posting order.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Restores the prompt style to the configured theme colour; it is a shared instance so that
     * removeCallbacks can cancel one still pending.
     */
    static Runnable dismissRunnable = new Runnable() {

        @Override
        public void run() {
            PromptUtils.setStyle(new ColoredPromptStyle(themeColor, Color.WHITE));
        }

    };

    /**
     * Last activity passed to an update check; used to launch the authorization activity, to read
     * installed versions in handleUpdateResult, and finished by exitApplication.
     */
    @SuppressLint("StaticFieldLeak")
    static Activity activity = null;
    static ComponentName componentName = null;
    /**
     * Debug flag of the latest check, forwarded into ConfigureFile when the market UI opens.
     */
    private static boolean checkTestRelease = false;
    /**
     * Application上下文
     */
    static Application application;

    /**
     * Install parameters for the selected app, sent in ConfigureFile for MARKET_UI and set back to
     * empty strings by resetState.
     */
    static String appInfoIdParam;
    static String verCodeParam;
    static String verNameParam;
    static String verLogParam;
    static String appNameParam;
    static String appIdParam;
    static String appSizeParam;
    /**
     * Zero by default and after resetState; when zero, a successful silent install also dismisses
     * progressDialog.
     */
    protected static int installMode;

    /**
     * One connection object per bind attempt; it keeps the API type and payload, because the
     * connection result arrives later on the main thread.
     */
    static class MarketServiceConnection implements ServiceConnection {
        int apiType;

        public MarketServiceConnection(@MarketApiType int apiType, Object data) {
            this.apiType = apiType;
            this.data = data;
        }

        /**
         * Holds the request string for UPDATE and MARKET_SILENT_INSTALL; onServiceConnected casts
         * it to String for both.
         */
        Object data;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns null for a null binder, in which case no call is made and the
            // callback is not registered.
            marketTaskService = IMarketTaskService.Stub.asInterface(service);

            try {
                if (marketTaskService != null) {
                    if (apiType == MarketApiType.UPDATE) {
                        // The callback is registered before the request so the asynchronous result
                        // can reach marketCallback; the return value of getMarketParams is only
                        // logged here.
                        marketTaskService.registerMarketCallback(marketCallback);
                        String marketParams = marketTaskService.getMarketParams((String) data);
                        LogUtils.logWithCallerName("UPDATE:" + marketParams);
                    } else if (apiType == MarketApiType.MARKET_UI) {
                        marketTaskService.registerMarketCallback(marketCallback);
                        // The ConfigureFile values are read at connect time, not when openMarketUi
                        // was called, so any change made before the connection arrives is sent.
                        marketTaskService.userMarketSilentAbility(new ConfigureFile(preset, installMode, 16,
                                themeColor, checkTestRelease, true, passIfAlreadyCompleted,
                                appInfoIdParam, verCodeParam, verNameParam, appNameParam,
                                verLogParam, appIdParam, appSizeParam, "url",
                                "3.0.16.11"));
                    } else if (apiType == MarketApiType.MARKET_SILENT_INSTALL) {
                        // Silent install calls the service directly without registering the
                        // callback, and reports success or failure only through a prompt.
                        String parameters = (String) data;
                        boolean result = marketTaskService.silentInstallApp(parameters);
                        if (result) {
                            // 关闭进度框
                            if (installMode == 0) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                            PromptUtils.show("应用正在安装...");
                        } else {
                            PromptUtils.show("应用安装失败");
                        }
                    }
                }
            } catch (RemoteException e) {
                // A remote failure in any branch is reported to the listener as -2.
                e.printStackTrace();
                reportError(MarketSDKErrorCode.MARKET_DATA_PARAMETER_ERROR, e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the proxy is dropped; serviceConnection and the binding itself are left as they
            // are.
            marketTaskService = null;
        }
    }

    /**
     * Connection from the latest bind attempt; each attempt replaces it, and unbindMarketService
     * unbinds this one.
     */
    static MarketServiceConnection serviceConnection;

    /**
     * @param apiType 绑定远程Service后执行的Api
     * @param data    远程Service绑定结束后的操作需要的数据类型
     */
    static void bindMarketService(@MarketApiType final int apiType, @Nullable final Object data, long delay) {
        // The bind runs on the main thread after delay ms: 0 for a first attempt, 100 for retries.
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The counter is reset to 0 when an update check or the market UI starts. Attempts
                // 1 and 2 retry after 100 ms, and the third failed attempt reports -12 instead of
                // retrying.
                retryCount++;
                // 尝试绑定应用中心的AIDL服务
                String packageName = "com.norvobex.police.market";
                // The first bind uses this action with setPackage; if that throws
                // IllegalArgumentException, the catch falls back to an explicit component.
                String action = String.format("%s.api.IMarketTaskService", packageName);
                serviceConnection = new MarketServiceConnection(apiType, data);
                boolean bindEnabled = false;
                boolean isRetry = true;
                try {
                    Intent intent = new Intent(action);
                    intent.putExtra("MarketTaskServiceKEY", "MarketTaskService");
                    intent.setPackage(packageName);
                    // bindService returning false means no bind took place, which leads to the
                    // authorization path in finally.
                    bindEnabled = application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    LogUtils.printLog("MarketConfigure", "调用MarketTaskService：" + bindEnabled);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof IllegalArgumentException) {
                        try {
                            // 改用显式组件绑定服务
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(packageName, String.format("%s.api.MarketTaskService", packageName)));
                            bindEnabled = application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                            LogUtils.printLog("MarketConfigure", e.getMessage() + " 调用MarketTaskService：" + bindEnabled);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            isRetry = false;
                            reportError(MarketSDKErrorCode.MARKET_VERSION_TOO_LOW, "版本不匹配，请将应用中心升级至最新版本后重试");
                        }
                    } else {
                        // Any other exception is treated as a version mismatch, reported as -20,
                        // and ends retrying.
                        isRetry = false;
                        reportError(MarketSDKErrorCode.MARKET_VERSION_TOO_LOW, "版本不匹配，请将应用中心升级至最新版本后重试");
                    }
                } finally {
                    // A failed bind without a hard error opens the market's authorization activity
                    // and then schedules a retry; the extra named packageName carries the value
                    // from AppUtils.getSignature.
                    if (!bindEnabled && isRetry) {
                        Intent intent = new Intent();
                        try {
                            // 开启应用中心授权过渡页
                            ComponentName component = new ComponentName(packageName, "com.norvobex.police.market.activity.StartParamsApiServiceActivity");
                            intent.putExtra("authSdkCode", 16);
                            intent.putExtra("packageName", AppUtils.getSignature(activity));
                            intent.setComponent(component);
                            intent.setAction(String.format("%s.api.StartParamsApiServiceActivity", packageName));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (e instanceof AndroidRuntimeException) {
                                try {
                                    // 非Activity上下文启动时需要添加NEW_TASK标记
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    isRetry = false;
                                }
                            } else if (e instanceof ActivityNotFoundException) {
                                PromptUtils.show("版本不匹配，请将应用中心升级至最新版本后重试");
                                isRetry = false;
                                reportError(MarketSDKErrorCode.MARKET_VERSION_TOO_LOW, "版本不匹配，请将应用中心升级至最新版本后重试");
                            } else {
                                isRetry = false;
                                PromptUtils.show("出现问题：" + e.getMessage());
                            }
                        } finally {
                            // A retry is scheduled only while isRetry survives the launch; the
                            // hard-error paths have already reported their own code or prompt.
                            if (isRetry) {
                                if (retryCount < 3) {
                                    bindMarketService(apiType, data, 100);
                                } else {
                                    reportError(MarketSDKErrorCode.MARKET_START_SERVICE_UNKNOWN_ERROR,
                                            "首次使用应用中心前请先打开应用中心确认服务是否可用。");
                                }
                            }
                        }
                    }
                }
            }
        }, delay);
    }

    /**
     * Must receive the Application itself, otherwise it throws. It stores devCode and deviceType,
     * which startUpgradeCheck requires, and registers a new lifecycle listener on every call.
     */
    public static void init(Context context, String devCode, MarketDeviceType deviceType) {
        if (context instanceof Application) {
            application = (Application) context;
        } else {
            throw new MarketSdkException("必须在Application中初始化数据");
        }
        PromptUtils.init(application);
        ApplicationHolder.setApplication((Application) context);
        MarketConfigure.devCode = devCode;
        MarketConfigure.deviceType = deviceType;
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
    }

    /**
     * 更新进度弹窗
     */
    @SuppressLint("StaticFieldLeak")
    protected static UpIfaceHelper progressDialog = null;

    /**
     * Current entry point: clears additional so the request carries no device string, then runs
     * the shared check; a null or empty list means only this app is checked.
     */
    public static void detectAppUpdates(@NonNull Activity activity, boolean checkTestReleaseApp, String listToJsonAppTobeDetected, @NonNull AbstractMarketResult resultListener) {
        // 新接口没有附加参数
        additional = null;
        startUpgradeCheck(true, activity, checkTestReleaseApp, listToJsonAppTobeDetected, resultListener);
    }

    /**
     * 校验待检测应用列表，每个应用需包含MarketAppInfoBean的全部字段
     */
    private static boolean validateAppInfos(String appInfos) {
        // Returns true for empty input. Each declared field of MarketAppInfoBean found as a key in
        // an entry counts once, and the total must equal three per entry, so two entries need 6. A
        // non-array string or a non-object element reports -4, a count mismatch reports -3, and
        // either returns false.
        boolean valid = true;
        if (!StringUtils.isEmpty(appInfos)) {
            try {
                JSONArray array = new JSONArray(appInfos);
                int matchedCount = 0;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    for (Field field : MarketAppInfoBean.class.getDeclaredFields()) {
                        if (jsonObject.has(field.getName())) {
                            matchedCount++;
                        }
                    }
                }
                LogUtils.logWithCallerName(String.format("j = %s, i = %s", matchedCount, array.length() * 3));
                if (matchedCount != array.length() * 3) {
                    reportError(MarketSDKErrorCode.MARKET_DATA_INCOMPLETE_PARAMETERS, "检查其它应用更新数据不完整，先检查传参后重试!");
                    valid = false;
                }
                return valid;
            } catch (JSONException e) {
                e.printStackTrace();
                reportError(MarketSDKErrorCode.MARKET_DATA_INVALID_PARAMETER, "检查其它应用更新数据格式不合法！");
                valid = false;
            }
        }
        return valid;
    }

    @Deprecated
    public static void checkUpgrade(@NonNull Activity activity, @NonNull String deviceFlags, @NonNull String imsi1,
                                    boolean isDebugApp, String appInfos, @NonNull AbstractMarketResult resultListener) {
        // The deprecated path joins deviceFlags and imsi1 with a hyphen as the additional field,
        // so A and B become A-B.
        additional = String.format("%s-%s", deviceFlags, imsi1);
        startUpgradeCheck(false, activity, isDebugApp, appInfos, resultListener);
    }

    /**
     * 当前应用配置的更新检测数据
     */
    static String devCode = null;
    static String optionalUserName = "userName";
    static String optionalRealName = "realName";
    static String additional = null;
    static MarketDeviceType deviceType = null;
    /**
     * Replaced by each check; notifyResult drops results while it is null.
     */
    static AbstractMarketResult resultListener = null;
    static String extraInfo = null;
    static String extraData = null;

    protected static int retryCount = 0;

    /**
     * Same JSON shape as reportError, but the code is formatted with %s; both pass newVerExists as
     * false to both listener methods.
     */
    private static void reportFailure(int errCode, String errMsg) {
        notifyResult(Integrated.BOTH,
                String.format("{\"code\": %s,\"data\": null,\"message\": \"%s\"}", errCode, errMsg), false);
    }

    /**
     * Cleared at the start of each successful result parse and set only when the delisted dialog
     * is posted.
     */
    static boolean upgradeDetected = false;

    /**
     * @param type 0：回调结果，1：回调结果及是否有新版本，2：两种都回调
     */
    protected static void notifyResult(@Integrated final int type, final String appList, final boolean newVerExists) {
        // Posts to the main thread and reads resultListener when it runs, so a listener replaced
        // before then receives the result. OLD calls onResult(String), UP_TO_DATE the two-argument
        // form, and BOTH calls both in that order.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (resultListener != null) {
                    if (type == Integrated.OLD) {
                        resultListener.onResult(appList);
                    } else if (type == Integrated.UP_TO_DATE) {
                        resultListener.onResult(appList, newVerExists);
                    } else if (type == Integrated.BOTH) {
                        resultListener.onResult(appList);
                        resultListener.onResult(appList, newVerExists);
                    }
                }
            }

        };
        mainHandler.post(runnable);
    }

    /**
     * Formatting with a fixed locale keeps %d in ASCII digits whatever the device locale is.
     */
    private static void reportError(int errCode, String errMsg) {
        notifyResult(Integrated.BOTH,
                String.format(Locale.CHINA, "{\"code\": %d,\"data\": null,\"message\": \"%s\"}", errCode, errMsg), false);
    }

    /**
     * 清空静默安装相关的参数
     */
    static void resetState() {
        // Empties the values sent in ConfigureFile and sets installMode back to 0, so the next
        // install UI does not reuse the previous app's values.
        appInfoIdParam = "";
        verCodeParam = "";
        verNameParam = "";
        verLogParam = "";
        appNameParam = "";
        appIdParam = "";
        appSizeParam = "";
        installMode = 0;
    }

    static String getTag() {
        return "MarketConfigure";
    }

    /**
     * marketBusy is set right after scheduling the bind, before it runs; the CANCEL, RET_FAIL and
     * TO_CLOSE callbacks clear it.
     */
    static void openMarketUi() {
        retryCount = 0;
        bindMarketService(MarketApiType.MARKET_UI, "", 0);
        marketBusy = true;
    }

    /**
     * 解绑远程服务
     */
    static void unbindMarketService() {
        // Callback removal and unbinding happen only while a proxy is held; a RemoteException
        // during removal is printed and unbinding still proceeds.
        if (marketTaskService != null) {
            try {
                marketTaskService.unregisterMarketCallback(marketCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            application.unbindService(serviceConnection);
            serviceConnection = null;
        }
        marketTaskService = null;
    }

    /**
     * 释放远程服务及更新参数
     */
    static void release() {
        // Drops the binding, clears install parameters and the update flag, but leaves marketBusy
        // and retryCount as they are.
        unbindMarketService();
        resetState();
        updateAvailable = false;
    }

    /**
     * 重新初始化，下一次检测从头开始
     */
    static void init() {
        // This no-argument overload resets only the retry counter, not the devCode, deviceType or
        // application set by init(Context, String, MarketDeviceType).
        retryCount = 0;
    }

    /**
     * 警告确认后回调并解绑远程服务
     */
    static void onWarningConfirmed() {
        // The confirm task is posted before unbinding but runs later on the main thread, after the
        // proxy has been released.
        mainHandler.post(new WarningConfirmTask());
        unbindMarketService();
    }

    /**
     * 关闭当前Activity并结束应用进程
     */
    static void exitApplication() {
        // Finishes the stored activity, kills every matching process listed by ActivityManager,
        // then kills the current process.
        if (activity != null) {
            activity.finish();
        }
        killAppProcess();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 结束当前应用的所有进程
     */
    static void killAppProcess() {
        if (application != null) {
            try {
                ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                    // Matching processName to the package name selects only the process named
                    // exactly after the package; a process with a suffix such as :remote does not
                    // match.
                    if (application.getPackageName().equals(info.processName)) {
                        android.os.Process.killProcess(info.pid);
                    }
                }
            } catch (Exception e) {
                LogUtils.logWithCallerName("e = " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Used for CANCEL: clears install parameters and both flags before posting CancelTask, so the
     * task runs against a reset state.
     */
    private static void completeTask() {
        resetState();

        marketBusy = false;
        updateAvailable = false;

        CancelTask cancelTask = new CancelTask();
        mainHandler.post(cancelTask);
    }

    private static void postConfirmFirstTask() {
        ConfirmFirstTask task = new ConfirmFirstTask();
        mainHandler.post(task);
    }

    private static void postConfirmSecondTask() {
        ConfirmSecondTask task = new ConfirmSecondTask();
        mainHandler.post(task);
    }

    /**
     * Delivers every non-200 result to the one-argument listener first: an empty payload becomes a
     * failure JSON with the result code and message, otherwise the raw payload is passed
     * unchanged.
     */
    private static void notifyMarketResult(int resultType, String marketResultMessage, String marketResult) {
        if (resultListener != null) {
            if (StringUtils.isEmpty(marketResult)) {
                reportFailure(resultType, marketResultMessage);
            } else {
                notifyResult(Integrated.OLD, marketResult, false);
            }
        }
    }

    /**
     * 解析更新检测结果，有新版本时根据设置弹出更新提示
     */
    private static void handleUpdateResult(String marketResult) {
        // Parses the data array, picks one entry and compares its remote verCode with the
        // installed version of that appId. Example: remote 12 against local 10 gives 1 and may
        // prompt; remote 10 against local 10 gives 0 and reports false.
        upgradeDetected = false;
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONObject(marketResult).getJSONArray("data");
            if (jsonArray != null) {
                int tempPosition = 0;
                JSONObject obj = null;
                // An empty data array makes getJSONObject(0) throw; the catch below only prints
                // it, so no two-argument result is sent.
                if (jsonArray.length() > queue) {
                    tempPosition = queue;
                } else {
                    LogUtils.printLog("MarketConfigure", "请检查需要更新的应用序列号，更新序列号超出，已启用默认序列号检查更新。");
                }
                obj = jsonArray.getJSONObject(tempPosition);
                if (obj != null) {
                    // isForceUpgrade, appInfoId, verCode, appName, appId and verLog are required,
                    // and a missing one ends the parse in the catch; appSize and verName are
                    // optional and stay null.
                    int isForceUpgrade = obj.getInt("isForceUpgrade");
                    String appInfoId = obj.getString("appInfoId");
                    String verCode = obj.getString("verCode");
                    String appName = obj.getString("appName");
                    String appId = obj.getString("appId");
                    String verLog = obj.getString("verLog");
                    String appSize = null;
                    if (obj.has("appSize")) {
                        appSize = obj.getString("appSize");
                        LogUtils.printLog("MarketConfigure", "文件大小：" + appSize);
                    }
                    String verName = null;
                    if (obj.has("verName")) {
                        verName = obj.getString("verName");
                    }
                    // 未安装的应用不提示更新
                    long code = Long.parseLong(verCode);
                    long localVerCode = Long.MAX_VALUE;
                    if (AppUtils.isAppEnabled(activity, appId)) {
                        localVerCode = AppUtils.getVersionCode(activity, appId);
                    }
                    LogUtils.printLog("MarketConfigure", "code = " + code + " localVerCode = " + localVerCode + "  appId = " + appId);
                    int compareResult = 0;
                    if (code < localVerCode) { //远程版本较低
                        compareResult = -1;
                    } else if (code == localVerCode) {//版本一致
                        compareResult = 0;
                    } else {//远程版本较高，需要更新
                        compareResult = 1;
                    }
                    // A newer remote version sets updateAvailable and reports true; the market app
                    // itself never gets a prompt, and a forced upgrade prompts even when the
                    // default UI is turned off.
                    if (compareResult > 0) {
                        updateAvailable = true;
                        notifyResult(Integrated.UP_TO_DATE, marketResult, true);
                        if ("com.norvobex.police.market".equals(appId)) {
                            LogUtils.logWithCallerName("应用中心不做更新相关处理！");
                        } else if (defaultUpgradeUi || isForceUpgrade == 1) {
                            // ConfigUpdateTask receives the selected entry's fields and runs 10 ms
                            // later on the main thread.
                            mainHandler.postDelayed(new ConfigUpdateTask(appInfoId, verCode,
                                    verName, verLog, appName, appId, appSize, isForceUpgrade), 10);
                        } else {
                            LogUtils.printLog("MarketConfigure", "使用自定义方式，需要应用本身处理升级弹窗，界面展示数据在result中获取。");
                        }
                    } else {
                        notifyResult(Integrated.UP_TO_DATE, marketResult, false);
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Skips the two-argument callback for an empty payload, which notifyMarketResult has already
     * reported as a failure.
     */
    private static void notifyResultIfNotEmpty(String marketResult) {
        if (!StringUtils.isEmpty(marketResult)) {
            notifyResult(Integrated.UP_TO_DATE, marketResult, false);
        }
    }

    private static void postDelistedDialogTask(String marketResult) {
        upgradeDetected = true;
        mainHandler.postDelayed(new DelistedDialogTask(), 10);
    }

    private static void postWarningDialogTask(String marketResultMessage) {
        mainHandler.postDelayed(new WarningDialogTask(marketResultMessage), 10);
    }

    /**
     * 显示更新提示弹窗
     */
    static void showUpgradeDialog() {
        // Only posts MainThreadTask to the main looper, so it may be called from any thread.
        postMainThreadTask();
    }

    static void postMainThreadTask() {
        MainThreadTask task = new MainThreadTask();
        mainHandler.post(task);
    }

    /**
     * Default false; sent in ConfigureFile when the market UI opens.
     */
    private static boolean passIfAlreadyCompleted = false;

    /**
     * 远程服务绑定后执行的API类型
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface MarketApiType {
        /**
         * Each value selects one branch in onServiceConnected.
         */
        int UPDATE = 0;
        int MARKET_UI = 1;
        int MARKET_SILENT_INSTALL = 2;
    }

    /**
     * code is the value sent as devcieType in each update request.
     */
    public enum MarketDeviceType {

        DEVICE_TYPE_PHONE("PHONE", "手机"),
        DEVICE_TYPE_OTHER("OTHER", "其他设备");

        /**
         * 设置供应用中心识别设备类型的参数
         */
        private String code;
        /**
         * 中文描述信息
         */
        private String name;

        MarketDeviceType(String code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Returns null when no constant matches and throws on a null code, since equals is called
         * on the argument.
         */
        public static MarketDeviceType getByCode(String code) {
            for (MarketDeviceType type : MarketDeviceType.values()) {
                if (code.equals(type.getCode())) {
                    return type;
                }
            }
            return null;

        }

        public String getCode() {
            return code;
        }

        /**
         * Enum constants are process-wide singletons, so setCode changes the value sent by every
         * later check.
         */
        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Deprecated
    public static void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only logs the two codes; data is ignored.
        LogUtils.printLog("onActivityResult", "requestCode = " + requestCode + " resultCode = " + resultCode);
    }

    /**
     * SDK集成方式
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Integrated {
        int OLD = 0;
        int UP_TO_DATE = 1;
        int BOTH = 2;
    }

    /**
     * 更新检测及串号控制部分的错误码
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MarketSDKErrorCode {
        // 应用没有读写权限（应用中心SDK没有被授权）
        int MARKET_NO_READ_AND_WRITE_PERMISSIONS = -1;
        // 传递参数有误
        int MARKET_DATA_PARAMETER_ERROR = -2;
        // 待检测的应用数据不完整
        int MARKET_DATA_INCOMPLETE_PARAMETERS = -3;
        // 待检测的应用存在非法参数
        int MARKET_DATA_INVALID_PARAMETER = -4;
        // 应用中心接口错误导致的接口错误码
        int MARKET_ERROR_RESULT_CODE = -10;
        // 设备自身的信息获取失败
        int MARKET_GET_DEVICE_INFORMATION_FAILED = -11;
        // 应用中心未处于安装状态
        int MARKET_APP_NOT_FOUND = -404;
        // 启动远程服务失败
        int MARKET_START_SERVICE_UNKNOWN_ERROR = -12;
        // 没有权限
        int NO_PERMISSION = -13;
        // 应用中心版本太低
        int MARKET_VERSION_TOO_LOW = -20;
    }

    /**
     * Default true, so the SDK shows its own upgrade dialog unless setUpgradeMethod turns it off.
     */
    private static boolean defaultUpgradeUi = true;
    /**
     * 更新检测的序列号
     */
    private static int queue = 0;

    /**
     * Default 0, forwarded as the first ConfigureFile argument.
     */
    private static int preset = 0;
    /**
     * 主题颜色
     */
    private static int themeColor = Color.parseColor("#FFC619");
}
