/*
 * Client side of a bound-service link to a separate auth app. Each public call first checks that
 * init ran with an Application and a sysCode, that the listener type fits the task, and that the
 * arguments are valid, then records one AidlRequestQueueParams per task type in requestQueue.
 * enqueueRequest checks that the auth app is enabled, new enough and online, then binds the app's
 * AIDL service on the main-looper handler, falling back to launching one of the app's activities
 * for up to three attempts. Once connected, onServiceConnected calls invokeAuthTask, which packs
 * the request into AuthParams, registers authCallback and sends the task. Failures go through
 * notifyError, which drops the task's entry before calling notifyListener, and a death recipient
 * fails every pending entry if the auth app's process dies.
 */
package com.zenmerel.police.auth.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AndroidRuntimeException;

import com.zenmerel.police.auth.AuthParams;
import com.zenmerel.police.auth.IAuthCallbackAidl;
import com.zenmerel.police.auth.IAuthTaskAidl;
import com.zenmerel.police.auth.sdk.callback.IAuth;
import com.zenmerel.police.auth.sdk.callback.IAuthTaskType;
import com.zenmerel.police.auth.sdk.callback.IAuthUserListener;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 身份认证统一入口。
 */
public class AuthSDK {
    protected static final String TAG = AuthSDK.class.getName();

    /**
     * 弃用此字段，此版本未作处理。
     * @see #onActivityResult(int, int, Intent)
     */
    @Deprecated
    public static final int REQUEST_CODE = 0x27E0;

    /**
     * 弃用此字段，此版本未作处理。
     * @see #onActivityResult(int, int, Intent)
     */
    @Deprecated
    public static final int RESULT_CODE = 0x755B;

    /**
     * 接口调用成功状态吗
     */
    public static final int AUTH_SUCCESS_CODE = 200;

    /**
     * Read without the lock in getDefault, so volatile makes a write from another thread visible
     * to the first null check. init replaces it outright with what installDefaultAuthSdk returns,
     * and onTerminate sets it back to null.
     */
    protected static volatile AuthSDK instance;

    /**
     * Set only by init, which rejects any other Context type. checkListenerType throws while it is
     * null, so every task needs init first. onTerminate clears it again.
     */
    protected static Application application;

    /**
     * The config the no-argument constructor hands to the other constructor, so an instance
     * created by getDefault resets the static authConfig to this shared object.
     */
    private static final AuthConfig defaultConfig = new AuthConfig();

    /**
     * Sent as the first field of every AuthParams. checkListenerType throws when AuthUtils finds
     * it invalid, so init must be given a usable value.
     */
    private static String sysCode = null;

    /**
     * Static even though each constructor writes it, so constructing any AuthSDK replaces the
     * config for all of them. startAuth(IAuth) reads its auth types, and invokeAuthTask takes its
     * themeColor, falling back to a fixed colour when it is null.
     */
    private static AuthConfig authConfig = null;

    /**
     * Bound to the main looper, so every runnable from postDelayed, the bind attempts and the
     * death handling included, runs on the main thread one after another.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shared by all instances. When it is false, enqueueRequest skips the network check and goes
     * straight to binding.
     */
    private static boolean checkNetworkConnection = true;

    /**
     * One connection is reused by every request. It is created on the first bind and afterwards
     * only handed the newest request through setQueueParams. The death recipient unbinds it and
     * sets it to null, so the next request builds a fresh one.
     */
    protected AuthServiceConnection serviceConnection = null;

    /**
     * Holds the value bindService returned, not proof that the stub has arrived. When it is true,
     * a later request is sent straight through invokeAuthTask instead of binding again.
     */
    protected boolean bound = false;

    /**
     * One entry per task type, keyed by the IAuthTaskType value, or -1 for the deprecated
     * listener. A second request of the same type replaces the first. notifyError removes entries,
     * and the death recipient reports every entry and then clears them all.
     */
    protected Map<Integer,AidlRequestQueueParams> requestQueue = new ConcurrentHashMap<>(4);

    // 标志是否可以继续向service发送请求，避免同一个AuthSDK同时多次调用不同的任务
    boolean canContinue = true;

    /**
     * Counts the bind attempts made by the delayed runnable in enqueueRequest. registerObserver
     * resets it to 0 for each new request.
     */
    protected int retryCount = 0;

    /**
     * The same callback object is registered with the service before every task in invokeAuthTask.
     * It is built with this instance.
     */
    protected IAuthCallbackAidl authCallback = new AuthCallbackStub(this);

    /**
     * Runs when the auth app's process dies. The listener hears about it through notifyError, as
     * a communication error, whatever its type.
     */
    protected IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override public void binderDied() {
            // binderDied comes on a binder thread. As with the auth app's results, the work is
            // posted to the main looper, where the request runnables read the same fields.
            postDelayed(new Runnable() {
                @Override public void run() {
                    AuthLog.d(TAG,"IBinder.DeathRecipient");
                    // 做一次回调，告知当前SDK使用者，在使用上的一个错误。
                    Iterator<Integer> iterator = requestQueue.keySet().iterator();
                    // Every pending request gets a callback before the clear below.
                    while (iterator.hasNext()) {
                        // notifyError removes each entry while this loop is still running.
                        // ConcurrentHashMap's iterator tolerates that without a
                        // ConcurrentModificationException.
                        int authTaskType = iterator.next();
                        if (requestQueue.containsKey(authTaskType)) {
                            AidlRequestQueueParams aidlRequestQueueParams = requestQueue.get(authTaskType);
                            AuthLog.d(TAG,"asyncAuthCallback: authTaskType:"+aidlRequestQueueParams);
                            if (aidlRequestQueueParams != null)
                                notifyError(aidlRequestQueueParams, AuthErrorCode.AT_OIP_COMMUNICATION, null);
                        }
                    }
                    requestQueue.clear();
                    bound = false;
                    if(serviceConnection == null) return;
                    IInterface aidlService = serviceConnection.getAidl();
                    // 是否是成功状态下的后续断开，什么也不需要再操作
                    if(aidlService == null) return;
                    aidlService.asBinder().unlinkToDeath(deathRecipient, 0);
                    // Unbound as well, so the system does not reconnect this dropped connection
                    // when the auth app restarts.
                    application.unbindService(serviceConnection);
                    serviceConnection = null;
                }
            }, 0L);
        }
    };

    /**
     * Double-checked lazy creation under the class lock. An instance made here runs the
     * no-argument constructor, which writes defaultConfig into the static authConfig.
     */
    public static AuthSDK getDefault() {
        if (instance == null) {
            synchronized (AuthSDK.class){
                if(instance == null) instance = new AuthSDK();
            }
        }
        return instance;
    }

    /**
     * The Context must be an Application, because enqueueRequest binds services and starts
     * activities through it long after the caller returns. Any other Context throws
     * AuthSdkException. sysCode is stored last, after the singleton has been replaced.
     */
    public static void init(String sysCode,@NonNull Context mContext){
        if(mContext instanceof Application){
            AuthSDK.application = (Application) mContext;
            AppUtils.init(application);
            instance = AuthConfig.builder().installDefaultAuthSdk();
            AuthSDK.sysCode = sysCode;
        }else{
            throw new AuthSdkException("必须在Application当中初始化SDK。");
        }
    }

    /**
     * Runs the plain init first and only then stores config, because the constructor also writes
     * the static authConfig. Any AuthSDK constructed during init would otherwise overwrite the
     * caller's value. A null config is accepted, and startAuth(IAuth) then falls back to
     * AuthConfig.builder().setDefault().
     */
    public static void init(String sysCode,@NonNull Context mContext,@Nullable AuthConfig config){
        init(sysCode,mContext);
        authConfig = config;
    }

    public AuthSDK(){
        this(defaultConfig);
    }

    /**
     * Package-private. It stores the given config in the static field shared by all instances, not
     * in this object.
     */
    AuthSDK(AuthConfig authConfig){
        AuthSDK.authConfig = authConfig;
    }

    /**
     * Throws rather than reporting through the listener, because without an Application, a sysCode
     * or a listener there is nobody to notify. IAuthUserListener passes every task type, while
     * each older listener type is allowed only for its own tasks. For example, an ITokenListener
     * throws when passed to getUserInfo (USER) but passes for getToken (TOKEN).
     */
    private void checkListenerType(@IAuthTaskType int authTaskType,IAuth iAuthUserListener){
        if(application == null)
            throw new AuthSdkException("必须先初始化");
        if(AuthUtils.isInvalidString(sysCode))
            throw new AuthSdkException("必须先初始化");
        if(iAuthUserListener == null)
            throw new AuthSdkException("IAuthUserListener is null");
        // Task types outside these cases, such as -1, skip the listener type check.
        switch (authTaskType){
            case IAuthTaskType.TOKEN:
                if(iAuthUserListener instanceof IAuthListener || iAuthUserListener instanceof IAuthBindListener){
                    throw new AuthSdkException(String.format("类型转换失败，原因:v%s请使用ITokenListener或者IAuthUserListener。","3.0.0"));
                }
                break;
            case IAuthTaskType.USER:
            case IAuthTaskType.START_USER:
                if(iAuthUserListener instanceof ITokenListener || iAuthUserListener instanceof IAuthBindListener){
                    throw new AuthSdkException(String.format("类型转换失败，原因:v%s请使用IAuthListener或者IAuthUserListener。","3.0.0"));
                }
                break;
            case IAuthTaskType.BIND:
            case IAuthTaskType.UNBIND:
            case IAuthTaskType.SET_UP:
                if(iAuthUserListener instanceof ITokenListener || iAuthUserListener instanceof IAuthListener){
                    throw new AuthSdkException(String.format("类型转换失败，原因:v%s请使用IAuthBindListener或者IAuthUserListener。","3.0.0"));
                }
                break;
                default:
                    break;
        }
        // The -1 entry of the deprecated setAuthListener is no task, so it is dropped before a task
        // starts and does not hold the queue.
        this.requestQueue.remove(-1);
    }

    /**
     * Shared by binding and unbinding: isBind picks BIND or UNBIND, and the token and AuthType
     * travel to invokeAuthTask inside an AuthBindParams. The params are built before validation,
     * so a blank token or a null type can be reported to the listener through notifyError instead
     * of being thrown.
     */
    private void startAuthInternal(boolean isBind,@NonNull String token, @FloatRange(from = 0.0F, to = 1.0F) float authAlpha, AuthType type,@NonNull IAuth iAuthUserListener) {
        int authTaskType = isBind ? IAuthTaskType.BIND : IAuthTaskType.UNBIND;
        checkListenerType(authTaskType,iAuthUserListener);
        AuthBindParams authBindParams = new AuthBindParams(isBind,type,token);
        AidlRequestQueueParams authAidlRequestQueueParams = new AidlRequestQueueParams(authTaskType,authAlpha,authBindParams,iAuthUserListener);
        if(AuthUtils.isInvalidString(token)){
            AuthErrorCode errorCode = AuthErrorCode.INVALID_PARAM;
            this.notifyError(authAidlRequestQueueParams,errorCode,String.format("%s(token is null).",errorCode.getMsg()));
            return;
        }
        if(type == null){
            AuthErrorCode errorCode = AuthErrorCode.INVALID_PARAM;
            this.notifyError(authAidlRequestQueueParams,errorCode,String.format("%s(authType is null).",errorCode.getMsg()));
            return;
        }
        // A request may go to the service only when nothing is pending or the pending entry is the
        // same task type, which it then replaces. For example, with a TOKEN request still queued,
        // startAuthBinding gets false here: enqueueRequest still registers the BIND entry but
        // returns before binding.
        this.canContinue = this.requestQueue.isEmpty() || requestQueue.containsKey(authTaskType);
        this.enqueueRequest(authAidlRequestQueueParams, 0L);
    }

    /**
     * Registers the request, runs the cheap local checks at once and reports their failures
     * through notifyError, then schedules the bind on the main handler after delayMillis. It also
     * calls itself for retries with the same params object, so registerObserver keeps retryCount.
     */
    void enqueueRequest(@NonNull final AidlRequestQueueParams authAidlRequestQueueParams,long delayMillis) {
        this.registerObserver(authAidlRequestQueueParams);
        final Integer authTaskType = authAidlRequestQueueParams.authTaskType;
        AuthLog.d(TAG,"是否可以继续调用service:"+this.canContinue);
        // The registration above has already happened, so a blocked request keeps its entry in
        // requestQueue.
        if(!this.canContinue) return;
        // 判断当前是否安装认证应用
        if (!AuthUtils.isAppEnabled(application,"com.zenmerel.police.auth")) {
            this.notifyError(authAidlRequestQueueParams, AuthErrorCode.NOT_INSTALL,null);
        } else if (AppUtils.compareLongs(AppUtils.getVersionCode("com.zenmerel.police.auth"),17L) <= 0){
            this.notifyError(authAidlRequestQueueParams,AuthErrorCode.VERSION_ERROR,null);
        } else if(checkNetworkConnection && !AuthUtils.isNetworkAvailable(application)){
            this.notifyError(authAidlRequestQueueParams, AuthErrorCode.CLIENT_NO_NETWORK,null);
        } else {
            postDelayed(new Runnable() {
                @Override public void run() {
                    // Incremented on every attempt. registerObserver resets it only for a
                    // different request object, so the count carries across the 100 ms retries
                    // below.
                    retryCount++;
                    boolean enableToStart = true;
                    // The same string, the auth package followed by .api.IAuthApiService, serves
                    // first as the intent action and then as the component class name in the
                    // fallback.
                    String serviceName = String.format("%s.api.IAuthApiService","com.zenmerel.police.auth");
                    if(authTaskType == IAuthTaskType.TOKEN)
                        AuthLog.e("authConnection:token");
                    else if(authTaskType == IAuthTaskType.USER)
                        AuthLog.e("authConnection:user");
                    else if(authTaskType == IAuthTaskType.BIND)
                        AuthLog.e("authConnection:bind");
                    else if(authTaskType == IAuthTaskType.UNBIND)
                        AuthLog.e("authConnection:unbind");
                    else if(authTaskType == IAuthTaskType.SET_UP)
                        AuthLog.e("authConnection:set_up");
                    else if(authTaskType == IAuthTaskType.START_USER)
                        AuthLog.e("authConnection:start_user");
                    else
                        AuthLog.e(String.format(Locale.CHINA,"authConnection:%d",authTaskType));
                    // An existing connection is pointed at this request. If bindService already
                    // succeeded, the task is sent at once over that connection and no new bind is
                    // made.
                    boolean noConnection = serviceConnection == null;
                    AuthLog.e(TAG,"authConnection:" + noConnection + " bindService:" + bound);
                    // A fresh connection carries this request, and its onServiceConnected sends it
                    // once the service is up.
                    if (noConnection) serviceConnection = new AuthServiceConnection(authAidlRequestQueueParams);
                    else {
                        serviceConnection.setQueueParams(authAidlRequestQueueParams);
                        if (bound) {
                            invokeAuthTask(authAidlRequestQueueParams);
                            return;
                        }
                    }
                    try {
                        // setPackage limits the action intent to the auth app. Android rejects
                        // implicit service intents with IllegalArgumentException, and that case
                        // falls back below to an explicit ComponentName.
                        Intent intent = new Intent(serviceName);
                        intent.setPackage("com.zenmerel.police.auth");
                        bound = application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (e instanceof IllegalArgumentException) {
                            try {
                                Intent intent = new Intent();
                                // Names the same service by component instead of action. A second
                                // failure reports CLIENT_UNKNOWN_ERROR with the first exception's
                                // message.
                                intent.setComponent(new ComponentName("com.zenmerel.police.auth",serviceName));
                                bound = application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                enableToStart = false;
                                notifyError(authAidlRequestQueueParams, AuthErrorCode.CLIENT_UNKNOWN_ERROR, e.getMessage());
                            }
                        }else{
                            // Any other exception, such as a SecurityException, is reported at
                            // once and stops the retries through enableToStart.
                            enableToStart = false;
                            notifyError(authAidlRequestQueueParams, AuthErrorCode.CLIENT_UNKNOWN_ERROR, e.getMessage());
                        }
                    }
                    AuthLog.e(TAG,"bindService:"+bound);
                    // Service绑定失败时，通过认证应用的Activity拉起Service
                    if(!bound && enableToStart){
                        // Reached when bindService returned false without throwing. The auth app's
                        // AuthStartApiServiceActivity is started with this app's package name and
                        // the value 11, and the retry in finally binds again 100 ms later.
                        Intent intent = new Intent();
                        try {
                            ComponentName cn = new ComponentName("com.zenmerel.police.auth","com.zenmerel.police.auth.activity.AuthStartApiServiceActivity");
                            intent.putExtra("authSdkCode",11);
                            intent.putExtra("packageName",AuthUtils.getPackageName(application));
                            intent.setComponent(cn);
                            intent.setAction(String.format("%s.api.AuthStartApiServiceActivity","com.zenmerel.police.auth"));
                            application.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An Application context cannot start an activity without
                            // FLAG_ACTIVITY_NEW_TASK, which surfaces as AndroidRuntimeException,
                            // so the launch is repeated once with that flag.
                            if (e instanceof AndroidRuntimeException) {
                                try {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    application.startActivity(intent);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    enableToStart = false;
                                    notifyError(authAidlRequestQueueParams, AuthErrorCode.CLIENT_UNKNOWN_ERROR, e.getMessage());
                                }
                            } else if(e instanceof ActivityNotFoundException){
                                enableToStart = false;
                                notifyError(authAidlRequestQueueParams, AuthErrorCode.VERSION_ERROR,null);
                            }else{
                                enableToStart = false;
                                notifyError(authAidlRequestQueueParams, AuthErrorCode.CLIENT_UNKNOWN_ERROR, e.getMessage());
                            }
                        } finally {
                            AuthLog.e(TAG,"enableToStart:"+enableToStart+" retryCount:"+retryCount);
                            // Runs whether or not the launch threw. enableToStart is still true
                            // only when the launch went through.
                            if(enableToStart){
                                // 进行多次重试机制
                                if(retryCount < 3){
                                    // canContinue is forced to true so the gate in enqueueRequest
                                    // cannot block the retry of a request already in flight.
                                    canContinue = true;
                                    enqueueRequest(authAidlRequestQueueParams,100L);
                                }else{
                                    // Worked case: retryCount is 1 and then 2 on the first two
                                    // attempts, which re-enqueue, and 3 on the third, which lands
                                    // here.
                                    notifyError(authAidlRequestQueueParams, AuthErrorCode.CLIENT_START_AUTH_SERVICE_UNKNOWN_ERROR,null);
                                }
                            }
                        }
                    }
                }
            },delayMillis);
        }
    }

    /**
     * Called from onServiceConnected for a new connection, or directly when the connection is
     * already bound. It turns the request's obj into AuthParams fields by task type, registers
     * authCallback and calls authTask. The result comes back later through that callback, not as a
     * return value.
     */
    private void invokeAuthTask(@NonNull AidlRequestQueueParams authAidlRequestQueueParams){
        int authTaskType = authAidlRequestQueueParams.authTaskType;
        Object obj = authAidlRequestQueueParams.obj;
        float authAlpha = authAidlRequestQueueParams.authAlpha;
        IAuthTaskAidl authTaskAidl = serviceConnection.getAidl();
        // Returns quietly when no stub is set, leaving the request in requestQueue.
        if(authTaskAidl == null) return;
        try{
            String packageName = AuthUtils.getPackageName(application);
            // clientName carries this app's version code, version name and label when the package
            // name is known, and the plain prefix otherwise.
            String clientName = "invoking";
            if(packageName != null){
                clientName = String.format("invoking-版本号-%s-版本名称-%s-应用名称-%s",AuthUtils.getVersionCode(application,packageName),AuthUtils.getVersionName(application,packageName),AuthUtils.getAppLabel(application,packageName));
            }
            boolean authBind = false;
            String authSendTypes = null;
            int authConfigType = -1;
            int authType = -1;
            // The theme defaults to the static config's colour, or the fixed #FF40A9FF when there
            // is no static config. A START_USER request's own config overrides it below.
            int authTheme = authConfig == null ? Color.parseColor("#FF40A9FF") : authConfig.themeColor;
            String token = null;
            // USER and SET_UP carry the token string in obj. TOKEN matches no branch, so every
            // field keeps its default and only the sysCode, package and display values are sent.
            if(authTaskType == IAuthTaskType.USER) token = (String)obj;
            else if(authTaskType == IAuthTaskType.BIND || authTaskType == IAuthTaskType.UNBIND){
                AuthBindParams params = (AuthBindParams) obj;
                if(params != null){
                    authBind = params.isBind;
                    authType = params.authType.getTypeCode();
                    token = params.token;
                }else{
                    notifyError(authAidlRequestQueueParams, AuthErrorCode.INVALID_PARAM,String.format("%s(AuthBind is null).",AuthErrorCode.INVALID_PARAM.getMsg()));
                }
                AuthLog.e("authBind:"+authBind+" authType:"+authType);
            }else if(authTaskType == IAuthTaskType.START_USER){
                // This local AuthConfig shadows the static one within this branch.
                AuthConfig authConfig = (AuthConfig) obj;
                if(authConfig != null){
                    authConfigType = authConfig.configType;
                    authTheme = authConfig.themeColor;
                    // Send types are joined with commas. For example, [1, 3] gives "1,3" once the
                    // trailing comma is cut, and an empty list leaves authSendTypes null.
                    if(!authConfig.mSendTypes.isEmpty()){
                        StringBuilder sendTypes = new StringBuilder();
                        for (Integer mSendType : authConfig.mSendTypes) {
                            sendTypes.append(mSendType.intValue()).append(",");
                        }
                        try {
                            // Drops the final comma the loop appended.
                            authSendTypes = sendTypes.substring(0,sendTypes.length() - 1);
                        }catch (Exception e){
                            e.printStackTrace();
                            authSendTypes = String.valueOf(authConfig.mSendTypes);
                        }
                    }
                }
            }else if(authTaskType == IAuthTaskType.SET_UP){
                token = (String) obj;
            }
            // 11 and "3.0.0" are passed as fixed values; the same 11 also goes into the activity
            // launch intent in enqueueRequest.
            AuthParams params = new AuthParams(sysCode,token,packageName,authConfigType,authSendTypes,authType,authBind,authTheme,authAlpha,11,"3.0.0",clientName);
            // The callback is registered before the task starts, so a result the service sends
            // back has a listener to reach.
            authTaskAidl.registerAuthCallback(this.authCallback);
            authTaskAidl.authTask(authTaskType,params);
            AuthLog.e(AuthSDK.TAG,"registerAuthCallback"+params);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed remote call removes the entry and reports CLIENT_UNKNOWN_ERROR with the
            // exception message.
            notifyError(authAidlRequestQueueParams,AuthErrorCode.CLIENT_UNKNOWN_ERROR,String.format("RemoteException:%s.",e.getMessage()));
        }
    }

    /**
     * 设置用户验证回调
     * @param iAuthLsListener 验证回调接口
     */
    @Deprecated
    public void setAuthListener(IAuthListener iAuthLsListener) {
        // This is stored under key -1, apart from all real task types, until the next task starts.
        this.registerObserver(new AidlRequestQueueParams(-1,0.0F,null,iAuthLsListener));
    }

    /**
     * 注册一个回调接口进行消息通知
     * 此回调接口调用方式具体都在{@link IAuthTaskType}各取值的注释当中。
     * @param authAidlRequestQueueParams 请求参数，包含IAuth子类的回调接口
     */
    protected void registerObserver(@NonNull AidlRequestQueueParams authAidlRequestQueueParams) {
        // Each register overwrites whatever entry the same task type already held.
        final Integer authTaskType = authAidlRequestQueueParams.authTaskType;
        final IAuth iAuthUserListener = authAidlRequestQueueParams.iAuth;
        AuthLog.d(TAG,"registerObserver iAuths:"+this.requestQueue.size()+" iAuth:"+iAuthUserListener+" ->authTaskType:"+authTaskType);
        // A new request restarts the bind retry count; a retry registers the same request again
        // and keeps it.
        if (this.requestQueue.get(authTaskType) != authAidlRequestQueueParams) retryCount = 0;
        this.requestQueue.put(authTaskType,authAidlRequestQueueParams);
        AuthLog.d(TAG,"registerObserver success iAuths:"+this.requestQueue.size());
    }

    /**
     * 取消注册回调
     * @param authAidlRequestQueueParams 请求参数，包含IAuth子类的回调接口
     */
    protected void unregisterObserver(@NonNull AidlRequestQueueParams authAidlRequestQueueParams) {
        // Removal is by task type only, so it also drops a newer request of the same type that has
        // replaced this one.
        Integer authTaskType = authAidlRequestQueueParams.authTaskType;
        IAuth iAuthUserListener = authAidlRequestQueueParams.iAuth;
        AuthLog.d(TAG,"unregisterObserver iAuths:"+requestQueue.size()+" iAuth:"+iAuthUserListener+" ->authTaskType:"+authTaskType);
        if(this.requestQueue.isEmpty()) return;
        if(this.requestQueue.containsKey(authTaskType)){
            this.requestQueue.remove(authTaskType);
            AuthLog.d(TAG,"unregisterObserver success iAuths:"+this.requestQueue.size());
        }
    }

    /**
     * 是否使用AuthSDK内部的网络检测
     * 默认使用内部检测，不建议关闭。
     * @param checkNetworkConnection 是否启用 SDK 内部的网络状态检，
     */
    public void setUseSDKCheckNetworkConnection(boolean checkNetworkConnection) {
        // Static, so the choice holds for every instance and every later request.
        AuthSDK.checkNetworkConnection = checkNetworkConnection;
    }

    /**
     * 弃用方法，此版本无需再对此方法进行重写处理，
     * 此版本逻辑未作处理，此方法仅保留，为了避免对于以前版本的一个兼容的问题，请知悉。
     * @param requestCode 请求识别码
     * @param resultCode 返回码
     * @param data 返回的数据
     * @deprecated
     */
    @Deprecated
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 此版本已经弃用Auth的Activity，不需要进行此项处理。
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            AuthLog.e(TAG,String.format("当前版本v%s已弃用此方式，无需重写此方法，后期版本会移除，请知悉。","3.0.0"));
        }
    }

    /**
     * 开始验证，增加对setAuthMethod类型的处理
     * @param authCallback 验证用户回调
     */
    public void startAuth(@NonNull IAuth authCallback) {
        // Uses a freshly built default config when there is no static config or it lists no auth
        // types. The static config itself is not changed.
        AuthConfig config = authConfig;
        if(config == null || config.mAuthTypes.isEmpty()) {
            config = AuthConfig.builder();
            config.setDefault();
        }
        this.startAuth(config,authCallback);
    }

    /**
     * 特殊验证方式执行用户验证方式的时候
     * @param config 验证方式
     * @param authCallback 验证用户回调
     */
    public void startAuth(@NonNull AuthConfig config,@NonNull IAuth authCallback) {
        // The task type is always START_USER here, whatever the config asks for. The config
        // travels in obj to invokeAuthTask.
        int authTaskType = IAuthTaskType.START_USER;
        checkListenerType(authTaskType,authCallback);
        AidlRequestQueueParams authAidlRequestQueueParams = new AidlRequestQueueParams(authTaskType,0.0F,config,authCallback);
        // 验证配置参数类型对象是否为null，不可能为null的状态。
        if(config == null){
            AuthErrorCode errorCode = AuthErrorCode.INVALID_PARAM;
            notifyError(authAidlRequestQueueParams, errorCode,
                    String.format("%s(配置参数不能为空)",errorCode.getMsg()));
            return;
        }
        // 强制顺序方式只提供了一种验证方式
        if(config.configType == AuthConfig.AuthMethodType.AUTH_METHOD_ORDER.getType() && config.mAuthTypes.size() == 1){
            // Ordered mode needs two or more methods, so an AUTH_METHOD_ORDER config with exactly
            // one type gets LACK_REQUIRED.
            AuthErrorCode errorCode = AuthErrorCode.LACK_REQUIRED;
            notifyError(authAidlRequestQueueParams, errorCode,
                    String.format("%s(强制顺序验证至少两种验证方式)", errorCode.getMsg()));
            return;
        }

        AuthLog.e(TAG,config.configType +" --> "+config.mAuthTypes.size());
        // 如果 AuthConfig 中没有初始化对应的验证（切换方式除外）类型，回调错误
        if (config.mAuthTypes.size() == 0) {
            // An empty type list passes only in AUTH_METHOD_SWITCH mode; every other mode gets
            // LACK_REQUIRED.
            if(config.configType != AuthConfig.AuthMethodType.AUTH_METHOD_SWITCH.getType()){
                AuthErrorCode errorCode = AuthErrorCode.LACK_REQUIRED;
                notifyError(authAidlRequestQueueParams, errorCode,
                        String.format("%s(验证方式为空)", AuthErrorCode.INVALID_PARAM.getMsg()));
                return;
            }
        } else {
            // AuthType.DEFAULT may appear only when the mode itself is AUTH_METHOD_DEFAULT. For
            // example, an ORDER config listing DEFAULT and one other type is refused with
            // INVALID_PARAM.
            if (config.mAuthTypes.contains(AuthType.DEFAULT) && config.configType != AuthConfig.AuthMethodType.AUTH_METHOD_DEFAULT.getType() ) {
                AuthErrorCode errorCode = AuthErrorCode.INVALID_PARAM;
                notifyError(authAidlRequestQueueParams, errorCode,
                        String.format("%s(验证方式中包含默认验证方式)", errorCode.getMsg()));
                return;
            }
        }

        this.canContinue = this.requestQueue.isEmpty() || requestQueue.containsKey(authTaskType);
        // Uses a 10 ms delay, like getToken and getUserInfo, while the setting and binding calls
        // use none.
        enqueueRequest(authAidlRequestQueueParams,10L);
    }

    /**
     * 此方法已弃用，下个版本中可能会移除，请知悉。
     * @param activity Activity
     * @param authCallback 验证用户回调
     * @deprecated
     */
    @Deprecated
    public void startAuth(@NonNull Activity activity,@NonNull IAuth authCallback) {
        this.startAuth(authCallback);
    }

    /**
     * 此方法已弃用，下个版本中可能会移除，请知悉。
     * 特殊验证方式执行用户验证方式的时候
     * @param activity Activity
     * @param config 验证方式
     * @param authCallback 验证用户回调
     * @deprecated
     */
    @Deprecated
    public void startAuth(@NonNull Activity activity,@NonNull AuthConfig config,@NonNull IAuth authCallback) {
        this.startAuth(config,authCallback);
    }

    /**
     * 此方法已弃用，下个版本中可能会移除，请知悉。
     * @param activity Activity
     * @param authCallback 验证字符串的回调
     * @deprecated
     */
    @Deprecated
    public void getToken(@NonNull final Activity activity,@NonNull IAuth authCallback) {
        this.getToken(authCallback);
    }

    /**
     * 获取数字签名 默认不进行验证
     * @param authTokenCallback 验证字符串的回调
     */
    public void getToken(@NonNull IAuth authTokenCallback) {getToken(0.5F,authTokenCallback);}

    /**
     * 此方法已弃用，下个版本中可能会移除，请知悉。
     * @param activity Activity
     * @param alpha ICON透明度,最大值1.0，最小值0
     * @param authTokenCallback 验证字符串的回调
     * @deprecated
     */
    @Deprecated
    public void getToken(@NonNull Activity activity,
                         @FloatRange(
                                 from = 0.0D,
                                 to = 1.0D
                         ) float alpha, @NonNull final IAuth authTokenCallback) {
        this.getToken(alpha,authTokenCallback);
    }

    /**
     * 获取数字签名 默认不进行验证
     * @param alpha ICON透明度,最大值1.0，最小值0
     * @param iAuthUserListener 验证字符串的回调
     */
    public void getToken(@FloatRange(
            from = 0.0D,
            to = 1.0D
    ) float alpha,@NonNull IAuth iAuthUserListener) {
        // The TOKEN request stores the caller's method name in obj. It is read from the current
        // stack at index 1, or left as "getToken" when the stack is too short.
        int authTaskType = IAuthTaskType.TOKEN;
        checkListenerType(authTaskType,iAuthUserListener);
        String invokingMethod = "getToken";
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if(stackTraceElements != null && stackTraceElements.length > 1){
            invokingMethod = stackTraceElements[1].getMethodName();
        }
        this.canContinue = requestQueue.isEmpty() || requestQueue.containsKey(authTaskType);
        this.enqueueRequest(new AidlRequestQueueParams(authTaskType,alpha,invokingMethod,iAuthUserListener),10L);
    }

    /**
     * 根据UserToken获取用户Info 默认不进行验证
     * @param token 验证用户完成后的数字签名
     * @param iAuthUserListener 验用户回调
     */
    public void getUserInfo(@NonNull String token,@NonNull IAuth iAuthUserListener) {
        this.getUserInfo(token,0.5F,iAuthUserListener);
    }

    /**
     * 根据UserToken获取用户Info 默认不进行验证
     * @param alpha ICON透明度,最大值1.0，最小值0
     * @param token 验证用户完成后的数字签名
     * @param iAuthUserListener 验用户回调
     */
    public void getUserInfo(@NonNull String token,@FloatRange(
            from = 0.0D,
            to = 1.0D
    ) float alpha,@NonNull IAuth iAuthUserListener) {
        // The token goes in obj and reaches the service as the AuthParams token. A blank token is
        // reported as INVALID_PARAM without touching the service.
        int authTaskType = IAuthTaskType.USER;
        checkListenerType(authTaskType,iAuthUserListener);
        AidlRequestQueueParams authAidlRequestQueueParams = new AidlRequestQueueParams(authTaskType,alpha,token,iAuthUserListener);
        if(AuthUtils.isInvalidString(token)){
            AuthErrorCode errorCode = AuthErrorCode.INVALID_PARAM;
            this.notifyError(authAidlRequestQueueParams,errorCode,String.format("%s(token is null).",errorCode.getMsg()));
            return;
        }
        this.canContinue = requestQueue.isEmpty() || requestQueue.containsKey(authTaskType);
        this.enqueueRequest(authAidlRequestQueueParams,10L);
    }

    /**
     * 此方法已弃用，下个版本中可能会移除，请知悉。
     * @param activity Activity
     * @param token 验证用户完成后的数字签名
     * @param iAuthUserListener 验用户回调
     * @deprecated
     */
    @Deprecated
    public void getUserInfo(@NonNull Activity activity,@NonNull String token,@NonNull IAuth iAuthUserListener) {
        this.getUserInfo(token,iAuthUserListener);
    }

    /**
     * 此方法已弃用，下个版本中可能会移除，请知悉。
     * @param activity Activity
     * @param token 验证用户完成后的数字签名
     * @param iAuthUserListener 验用户回调
     * @deprecated
     */
    @Deprecated
    public void getUserInfo(@NonNull Activity activity,@NonNull String token,@FloatRange(
            from = 0.0D,
            to = 1.0D
    ) float alpha,@NonNull IAuth iAuthUserListener) {
        this.getUserInfo(token,alpha,iAuthUserListener);
    }

    /**
     * 设置验证方式
     * @param token 验证用户完成后的数字签名
     * @param iAuthUserListener 设置是否成功的回调
     */
    public void startAuthSetting(@NonNull String token, @NonNull IAuth iAuthUserListener) {
        int authTaskType = IAuthTaskType.SET_UP;
        checkListenerType(authTaskType,iAuthUserListener);
        AidlRequestQueueParams queueParams = new AidlRequestQueueParams(authTaskType,0.0F,token,iAuthUserListener);
        if(AuthUtils.isInvalidString(token)){
            AuthErrorCode errorCode = AuthErrorCode.INVALID_PARAM;
            notifyError(queueParams,errorCode,String.format("%s(token is null).",errorCode.getMsg()));
            return;
        }
        this.canContinue = requestQueue.isEmpty() || requestQueue.containsKey(authTaskType);
        // A second params object with the same values is queued; the first one served only to
        // carry a validation error.
        this.enqueueRequest(new AidlRequestQueueParams(authTaskType,0.0F,token,iAuthUserListener),0L);
    }

    /**
     * 此方法已弃用，下个版本中可能会移除，请知悉。
     * @param activity Activity
     * @param token 验证用户完成后的数字签名
     * @param iAuthUserListener 设置是否成功的回调
     */
    @Deprecated
    public void startAuthSetting(@NonNull Activity activity,@NonNull String token, @NonNull IAuth iAuthUserListener) {
        this.startAuthSetting(token,iAuthUserListener);
    }

    /**
     * 执行绑定操作
     * @param token 验证用户完成后的数字签名
     * @param authType 验证方式
     * @param iAuthUserListener 绑定是否成功的回调
     */
    public void startAuthBinding(@NonNull String token,@NonNull AuthType authType, @NonNull IAuth iAuthUserListener) {
        // Binding always sends alpha 0.0, while unbinding lets the caller choose it.
        this.startAuthInternal(true,token,0.0F,authType,iAuthUserListener);
    }

    /**
     * 此方法已弃用，下个版本中可能会移除，请知悉。
     * 执行绑定操作
     * @param activity Activity
     * @param token 验证用户完成后的数字签名
     * @param authType 验证方式
     * @param iAuthUserListener 绑定是否成功的回调
     * @deprecated
     */
    @Deprecated
    public void startAuthBinding(@NonNull Activity activity,@NonNull String token,@NonNull AuthType authType,@NonNull IAuthBindListener iAuthUserListener) {
        this.startAuthBinding(token,authType,iAuthUserListener);
    }

    /**
     * 执行解绑操作
     * @param token 验证用户完成后的数字签名
     * @param authType 验证方式
     * @param iAuthUserListener 解绑是否成功的回调
     */
    public void startUnAuthBinding(@NonNull String token, @NonNull AuthType authType,@NonNull IAuth iAuthUserListener) {
        this.startUnAuthBinding(token,0.0F,authType,iAuthUserListener);
    }

    /**
     * 执行解绑操作
     * @param authType 验证方式
     * @param token 验证用户完成后的数字签名
     * @param iAuthUserListener 解绑是否成功的回调
     */
    public void startUnAuthBinding(@NonNull String token,
            @FloatRange(
                    from = 0.0D,
                    to = 1.0D
            ) float alpha, @NonNull AuthType authType, @NonNull IAuth iAuthUserListener) {
        this.startAuthInternal(false,token,alpha,authType,iAuthUserListener);
    }

    /**
     * 此方法已弃用，下个版本中可能会移除，请知悉。
     * 执行解绑操作
     * @param activity Activity
     * @param token 验证用户完成后的数字签名
     * @param authType 验证方式
     * @param iAuthUserListener 解绑是否成功的回调
     * @deprecated
     */
    @Deprecated
    public void startUnAuthBinding(@NonNull Activity activity,@NonNull String token, @NonNull AuthType authType,@NonNull IAuthBindListener iAuthUserListener) {
        this.startUnAuthBinding(token,authType,iAuthUserListener);
    }

    /**
     * Drops the entry for this task type before calling the listener. A listener that starts a
     * request of another type from its callback then finds the queue free of this one. A blank
     * message is replaced by the error code's own text.
     */
    protected void notifyError(@NonNull AidlRequestQueueParams authAidlRequestQueueParams,AuthErrorCode errorCode,@Nullable String errorMsg) {
        this.unregisterObserver(authAidlRequestQueueParams);
        Integer authTaskType = authAidlRequestQueueParams.authTaskType;
        IAuth iAuthUserListener = authAidlRequestQueueParams.iAuth;
        if (AuthUtils.isInvalidString(errorMsg)) errorMsg = errorCode.getMsg();
        notifyListener(iAuthUserListener,authTaskType,errorCode.getCode(),errorMsg,null,null);
    }

    /**
     * Hands one result to the listener in its own form. IAuthUserListener gets it as it is; the
     * older types get their success call only for AUTH_SUCCESS_CODE, and their error call otherwise.
     */
    void notifyListener(IAuth iAuthUserListener,Integer authTaskType,int code,String result,@Nullable com.zenmerel.police.auth.AuthUser user,@Nullable String level) {
        // Success means exactly AUTH_SUCCESS_CODE (200). An IAuthBindListener gets a JSON-shaped
        // string instead: for code 200 and result "ok" it reads
        // {"code":200,"content":"ok","data":"","success":true}. A listener of none of the four
        // types hears nothing.
        boolean success = code == AUTH_SUCCESS_CODE;
        if(iAuthUserListener instanceof IAuthUserListener)
            ((IAuthUserListener)iAuthUserListener).onAuthTaskCallback(authTaskType,code, result, user,level);
        else if(iAuthUserListener instanceof ITokenListener) {
            if(success) ((ITokenListener)iAuthUserListener).onSuccess(authTaskType,result);
            else ((ITokenListener)iAuthUserListener).onError(code,result);
        } else if(iAuthUserListener instanceof IAuthListener) {
            // The older IAuthListener receives the SDK's own AuthUser, converted from the AIDL
            // form; a null user stays null.
            if(success) ((IAuthListener)iAuthUserListener).onSuccess(result,conversionAuthUser(user),level);
            else ((IAuthListener)iAuthUserListener).onAuthError(code,result);
        } else if(iAuthUserListener instanceof IAuthBindListener) ((IAuthBindListener)iAuthUserListener).onResult(String.format(Locale.CHINA,"{\"code\":%d,\"content\":\"%s\",\"data\":\"\",\"success\":%b}",code,result,success));
    }

    /**
     * Copies all seventeen fields into the AIDL AuthUser constructor in its parameter order. A
     * null argument throws NullPointerException at the first getter.
     */
    public com.zenmerel.police.auth.AuthUser conversionEnableAuthUser(AuthUser authUser){
        return new com.zenmerel.police.auth.AuthUser(
                authUser.getUserName(),
                authUser.getRealName(),
                authUser.getOrgId(),
                authUser.getOrgName(),
                authUser.getPhoneNum(),
                authUser.getWorkPhone(),
                authUser.getEmail(),
                authUser.getAge(),
                authUser.getBirthdate(),
                authUser.getCode(),
                authUser.getPoliceTypeId(),
                authUser.getPoliceTypeName(),
                authUser.getUserNum(),
                authUser.getToken(),
                authUser.getOrderId(),
                authUser.getProfilePhoto(),
                authUser.getSysTypeId());
    }

    /**
     * The reverse copy, field by field through setters. A null input gives null back, which
     * notifyListener relies on for error calls that carry no user.
     */
    public AuthUser conversionAuthUser(com.zenmerel.police.auth.AuthUser aidlUser){
        AuthUser authUser = null;
        if (aidlUser != null) {
            authUser = new AuthUser();
            authUser.setUserName(aidlUser.userName);
            authUser.setRealName(aidlUser.realName);
            authUser.setOrgId(aidlUser.orgId);
            authUser.setOrgName(aidlUser.orgName);
            authUser.setPhoneNum(aidlUser.phoneNum);
            authUser.setWorkPhone(aidlUser.workPhone);
            authUser.setEmail(aidlUser.email);
            authUser.setAge(aidlUser.age);
            authUser.setBirthdate(aidlUser.birthdate);
            authUser.setCode(aidlUser.code);
            authUser.setPoliceTypeId(aidlUser.policeTypeId);
            authUser.setPoliceTypeName(aidlUser.policeTypeName);
            authUser.setUserNum(aidlUser.userNum);
            authUser.setToken(aidlUser.token);
            authUser.setOrderId(aidlUser.orderId);
            authUser.setProfilePhoto(aidlUser.profilePhoto);
            authUser.setSysTypeId(aidlUser.sysTypeId);
        }
        return authUser;
    }

    /**
     * Every scheduled step goes through the one main-looper handler. A delay of 0 still defers the
     * work until the current main-thread message ends.
     */
    protected void postDelayed(Runnable runnable,long mills){
        handler.postDelayed(runnable,mills);
    }

    /**
     * 当前SDK中需要释放在Application中，避免其中的一些内存泄漏的情况。
     * 请在Application中的{@link Application#onTerminate()}
     */
    public void onTerminate(){
        // Unbinds only when a bind succeeded and the connection still exists. Clearing application
        // and sysCode makes checkListenerType throw until init runs again, and the next getDefault
        // builds a new instance.
        if (bound && serviceConnection != null) application.unbindService(serviceConnection);
        bound = false;
        application = null;
        sysCode = null;
        instance = null;
        authConfig = null;
        serviceConnection = null;
    }

    /**
     * One queued request: its task type, icon alpha, a per-type payload and the listener. obj
     * holds the token String for USER and SET_UP, an AuthBindParams for BIND and UNBIND, an
     * AuthConfig for START_USER, the caller's method name for TOKEN, and null for the -1 listener
     * entry.
     */
    protected static class AidlRequestQueueParams{

        /**
         * 任务类型
         * @see IAuthTaskType
         */
        @IntRange(from = -1L,to = 10L) Integer authTaskType;

        /**
         * ICON透明度,最大值1.0，最小值0
         */
        @FloatRange(
                from = 0.0D,
                to = 1.0D
        ) float authAlpha;

        @Nullable
        Object obj;

        @NonNull
        IAuth iAuth;

        protected AidlRequestQueueParams(@IntRange(from = -1L,to = 10L) Integer authTaskType,
                                         @FloatRange(
                                                 from = 0.0D,
                                                 to = 1.0D
                                         ) float authAlpha,
                                         @Nullable Object obj,
                                         @NonNull IAuth iAuth) {
            this.authTaskType = authTaskType;
            this.authAlpha = authAlpha;
            this.obj = obj;
            this.iAuth = iAuth;
        }

        @NonNull @Override public String toString() {
            return "AidlRequestQueueParams{"
                    + "authTaskType="
                    + authTaskType
                    + ", authAlpha="
                    + authAlpha
                    + ", obj="
                    + obj
                    + ", iAuth="
                    + iAuth
                    + '}';
        }
    }

    /**
     * Payload for BIND and UNBIND requests. invokeAuthTask maps isBind, the type code of authType
     * and token into AuthParams.
     */
    static class AuthBindParams{
        /**
         * 是否将用户绑定至第三方应用。
         */
        public boolean isBind;
        /**
         * 第三方应用希望验证身份的方式。
         */
        public AuthType authType;
        /**
         * Token
         */
        public String token;

        public AuthBindParams(boolean isBind, AuthType authType, String token) {
            this.isBind = isBind;
            this.authType = authType;
            this.token = token;
        }
    }

    /**
     * 此类作为IAuthApiService.aidl的连接器Connection
     */
    protected class AuthServiceConnection implements ServiceConnection {
        /**
         * Guards aidl, which onServiceConnected and onServiceDisconnected write and getAidl reads.
         */
        private final Object lock = new Object();
        /**
         * The request to send once the service connects. enqueueRequest swaps in each newer
         * request, so only the latest one is sent on connect.
         */
        protected AidlRequestQueueParams queueParams;
        protected IAuthTaskAidl aidl;

        public AuthServiceConnection(@NonNull AidlRequestQueueParams queueParams) {
            this.queueParams = queueParams;
        }

        public void setQueueParams(@NonNull AidlRequestQueueParams queueParams){
            this.queueParams = queueParams;
        }

        public IAuthTaskAidl getAidl(){
            synchronized (lock){
                return this.aidl;
            }
        }

        /**
         * The stub is stored before invokeAuthTask runs, because invokeAuthTask fetches it through
         * getAidl and sends nothing without it.
         */
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (lock){
                // AIDL创建
                aidl = IAuthTaskAidl.AuthTaskStub.asInterface(service);
            }
            invokeAuthTask(queueParams);
            try {
                // Linked after the task is sent. A failure here is only logged.
                service.linkToDeath(deathRecipient,0);
            } catch (RemoteException e) {
                AuthLog.e(TAG,e.getMessage());
            }
        }

        /**
         * Only the stub is cleared here. bound, the queue and the connection object stay as they
         * are, and the death recipient does the rest of the cleanup.
         */
        @Override public void onServiceDisconnected(ComponentName name) {
            synchronized (lock){
                // AIDL销毁
                aidl = null;
            }
        }
    }
}
