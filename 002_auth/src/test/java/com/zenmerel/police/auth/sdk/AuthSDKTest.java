/*
 * Robolectric tests that run AuthSDK against an AuthServiceStandIn installed on the emulated
 * device, which answers each request on the main looper. A shared IAuthUserListener appends every
 * callback to three parallel lists, so index i of events, results and users all describe the i-th
 * callback. setUp clears the SDK's static state, fills in the user and initialises the SDK. Each
 * test then installs the auth package at a chosen version, or not at all, issues tasks and drains
 * the looper before asserting. Errors found before any binding arrive synchronously, so some
 * assertions need no looper run.
 */
package com.zenmerel.police.auth.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.zenmerel.police.auth.sdk.callback.IAuth;
import com.zenmerel.police.auth.sdk.callback.IAuthUserListener;
import com.zenmerel.police.auth.sdk.mark.AuthMarkManager;
import com.zenmerel.police.stubs.AuthServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthSDKTest {
    /**
     * Each entry is "task:code:level"; for example, a successful token task with the level "3"
     * passed to the service gives "0:200:3", and an error gives a null level, as in "1:1:null".
     */
    private final List<String> events = new ArrayList<>();
    private final List<com.zenmerel.police.auth.AuthUser> users = new ArrayList<>();
    /**
     * The listener reads the results field only when it is called, after construction, so using
     * that field before it is declared in the class is fine.
     */
    private final IAuthUserListener listener = new IAuthUserListener() {
        @Override
        public void onAuthTaskCallback(int authTaskType, int code, String result, com.zenmerel.police.auth.AuthUser user, String level) {
            events.add(authTaskType + ":" + code + ":" + level);
            results.add(result);
            users.add(user);
        }
    };
    private final List<String> results = new ArrayList<>();

    private Application application;
    private AuthServiceStandIn.User user;
    private AuthServiceStandIn auth;
    private AuthSDK sdk;

    @Before
    public void setUp() {
        // The SDK and its AppUtils keep static state, which outlives one test in the sandbox.
        AuthSDK.instance = null;
        ReflectionHelpers.setStaticField(AppUtils.class, "application", null);
        // The watermark flag is static too, so a test that turns it on would otherwise leave it on
        // for the next test.
        AuthMarkManager.setShowAuthMark(false);
        application = RuntimeEnvironment.getApplication();
        user = new AuthServiceStandIn.User();
        user.userName = "zhangsan";
        user.realName = "张三";
        user.orgId = "3301";
        user.orgName = "城东分局";
        user.phoneNum = "13800000000";
        user.workPhone = "0571-88888888";
        user.email = "zhangsan@example.com";
        user.age = 35;
        user.birthdate = "1991-05-01";
        user.code = "330100";
        user.policeTypeId = "07";
        user.policeTypeName = "治安";
        user.userNum = "012345";
        user.orderId = 9;
        user.profilePhoto = "photo.png";
        user.sysTypeId = "2";
        // The level "3" given here is what the service returns as the level on every success,
        // which is why success events end in ":3".
        auth = new AuthServiceStandIn(user, "3");
        AuthSDK.init("SYS-001", application);
        sdk = AuthSDK.getDefault();
    }

    @Test
    public void getToken_issuesToken() {
        auth.install(18);

        sdk.getToken(listener);
        runMainLooper();

        assertEquals(Collections.singletonList("0:200:3"), events);
        assertNotNull(results.get(0));
        // Task 0 sends no user parcel, so the listener gets null here.
        assertNull(users.get(0));
        AuthServiceStandIn.Request request = auth.requests.get(0);
        assertEquals("SYS-001", request.sysCode);
        assertEquals(application.getPackageName(), request.packageName);
        // The SDK writes its own version code into each request, and the test pins it at 11.
        assertEquals(11, request.sdkVersionCode);
        // The connection is released once no request is left.
        assertNull(sdk.serviceConnection);
    }

    @Test
    public void getUserInfo_userFieldsSurviveBothParcels() {
        // signIn leaves the token callback at index 0, so this test's own callback is at index 1,
        // both in events and in the service's requests.
        String token = signIn();

        sdk.getUserInfo(token, listener);
        runMainLooper();

        assertEquals(Arrays.asList("0:200:3", "1:200:3"), events);
        assertEquals(token, auth.requests.get(1).authToken);
        // The callback delivers the parcel type com.zenmerel.police.auth.AuthUser, and
        // conversionAuthUser turns it into this package's AuthUser, so each field checked below
        // has passed through the service's parcel and the SDK's conversion.
        AuthUser received = sdk.conversionAuthUser(users.get(1));
        assertEquals(user.userName, received.getUserName());
        assertEquals(user.realName, received.getRealName());
        assertEquals(user.orgId, received.getOrgId());
        assertEquals(user.orgName, received.getOrgName());
        assertEquals(user.phoneNum, received.getPhoneNum());
        assertEquals(user.workPhone, received.getWorkPhone());
        assertEquals(user.email, received.getEmail());
        assertEquals(user.age, received.getAge());
        assertEquals(user.birthdate, received.getBirthdate());
        assertEquals(user.code, received.getCode());
        assertEquals(user.policeTypeId, received.getPoliceTypeId());
        assertEquals(user.policeTypeName, received.getPoliceTypeName());
        assertEquals(user.userNum, received.getUserNum());
        // The service writes the request's token into the user parcel, so the user's token must
        // equal the token used for the request.
        assertEquals(token, received.getToken());
        assertEquals(user.orderId, received.getOrderId());
        assertEquals(user.profilePhoto, received.getProfilePhoto());
        assertEquals(user.sysTypeId, received.getSysTypeId());
        // conversionEnableAuthUser converts back the other way, and the real name checks that the
        // round trip keeps a field.
        assertEquals(user.realName, sdk.conversionEnableAuthUser(received).getRealName());
    }

    @Test
    public void startAuth_orderConfigSendsTypesAndReturnsUser() {
        auth.install(18);
        // CERTIFICATE is given twice here, so the assertion on sendTypes below also checks how
        // duplicates are handled.
        AuthConfig config = AuthConfig.builder().setAuthMethodType(AuthConfig.AuthMethodType.AUTH_METHOD_ORDER)
                .setAuthTypes(Arrays.asList(AuthType.CERTIFICATE, AuthType.GESTURE, AuthType.CERTIFICATE));

        sdk.startAuth(config, listener);
        runMainLooper();

        assertEquals(Collections.singletonList("2:200:3"), events);
        // Three types come in and two codes go out, so the SDK drops the repeated CERTIFICATE and
        // keeps the first-seen order.
        assertEquals("1,2", auth.requests.get(0).sendTypes);
        assertEquals(3, auth.requests.get(0).authMethodType);
        // For task 2 the service issues a new token and sends the user with that same token, so
        // the result and the user's token agree.
        assertEquals(results.get(0), users.get(0).token);
    }

    @Test
    public void bindAndUnbind_keepAndDropAuthType() {
        String token = signIn();

        sdk.startAuthBinding(token, AuthType.FACE, listener);
        runMainLooper();
        // After binding FACE, the service's set of bound types holds the one code the SDK sent for
        // it.
        assertEquals(Collections.singleton(3), auth.boundAuthTypes);
        assertTrue(auth.requests.get(1).isBind);
        sdk.startUnAuthBinding(token, AuthType.FACE, listener);
        runMainLooper();

        // The three events are token, bind and unbind, in the order the tasks were issued.
        assertEquals(Arrays.asList("0:200:3", "3:200:3", "4:200:3"), events);
        assertFalse(auth.requests.get(2).isBind);
        // Unbinding sends the same auth type code as binding, with isBind false, so the service
        // removes the code it added and leaves the set empty.
        assertEquals(3, auth.requests.get(2).authType);
        assertTrue(auth.boundAuthTypes.isEmpty());
    }

    @Test
    public void authSetting_answersForIssuedToken() {
        String token = signIn();

        sdk.startAuthSetting(token, listener);
        runMainLooper();

        assertEquals(Arrays.asList("0:200:3", "5:200:3"), events);
        // The settings request carries the token that signIn returned, which is why the service
        // answers 200 and not 901.
        assertEquals(token, auth.requests.get(1).authToken);
    }

    @Test
    public void watermark_addedOnceAndReleasedOnDestroy() {
        AuthMarkManager.setShowAuthMark(true);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The flag takes effect when the activity resumes, so pausing and resuming a second time
        // checks that a repeated resume does not add a second mark view.
        controller.pause().resume();

        View content = controller.get().findViewById(android.R.id.content);
        View markView = content.findViewById(AppUtils.markViewId);
        assertNotNull(markView);
        // The activity has no content of its own, so a single child means exactly one mark view
        // was added.
        assertEquals(1, ((android.view.ViewGroup) content).getChildCount());
        assertFalse(markView.isClickable());
        // Drawing on a 200 by 200 bitmap runs onDraw's rotated loop, and the test only needs it
        // not to throw.
        markView.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        // Destroying the activity must remove the view from its parent and drop it from AppUtils'
        // list of mark views.
        controller.pause().stop().destroy();

        assertNull(markView.getParent());
        assertTrue(AppUtils.markViews.isEmpty());
    }

    @Test
    public void formatTime_twoThreadsEachGetTheirOwnTime() throws InterruptedException {
        // Two different epoch-millisecond values are used, so a formatter shared between threads
        // would show up as one thread getting the other's string.
        final long[] times = {0L, 1700000000000L};
        final String[] expected = {AuthUtils.formatTime(times[0]), AuthUtils.formatTime(times[1])};
        final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
        Thread[] threads = new Thread[2];
        for (int t = 0; t < 2; t++) {
            final int index = t;
            threads[t] = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each thread formats its own time up to 20000 times, compares the string with
                    // the one computed first on the test thread, and stops early once any thread
                    // has recorded a wrong string or an exception.
                    for (int i = 0; i < 20000 && wrong.isEmpty(); i++) {
                        try {
                            String formatted = AuthUtils.formatTime(times[index]);
                            if (!expected[index].equals(formatted)) wrong.add(formatted);
                        } catch (RuntimeException e) {
                            wrong.add(e.toString());
                        }
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }

        assertEquals(Collections.emptyList(), wrong);
    }

    @Test
    public void appStatusAndDestroyedListeners_areDispatched() {
        final List<String> status = new ArrayList<>();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The status listener is added after setup, when the activity is already resumed, so there
        // is no initial foreground event.
        AppUtils.addOnAppStatusChangedListener(this, new AppUtils.OnAppStatusChangedListener() {
            @Override
            public void onForeground() {
                status.add("foreground");
            }

            @Override
            public void onBackground() {
                status.add("background");
            }
        });
        AppUtils.addOnActivityDestroyedListener(controller.get(), new AppUtils.OnActivityDestroyedListener() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                status.add("destroyed");
            }
        });

        // Stop gives background, restart and resume give foreground, the second stop gives
        // background, and destroy fires the destroyed listener, which together give the four
        // expected entries.
        controller.pause().stop().restart().resume().pause().stop().destroy();

        assertEquals(Arrays.asList("background", "foreground", "background", "destroyed"), status);
    }

    @Test
    public void notInitialisedOrWrongListener_throws() {
        // Each deprecated listener type fits only some tasks, and a mismatch throws
        // AuthSdkException with a message naming the accepted types; no callback is made.
        assertThrows("类型转换失败，原因:v3.0.0请使用ITokenListener或者IAuthUserListener。", new Runnable() {
            @Override
            public void run() {
                sdk.getToken(new RecordingAuthListener());
            }
        });
        assertThrows("类型转换失败，原因:v3.0.0请使用IAuthListener或者IAuthUserListener。", new Runnable() {
            @Override
            public void run() {
                sdk.getUserInfo("token", new RecordingTokenListener());
            }
        });
        assertThrows("类型转换失败，原因:v3.0.0请使用IAuthBindListener或者IAuthUserListener。", new Runnable() {
            @Override
            public void run() {
                sdk.startAuthSetting("token", new RecordingAuthListener());
            }
        });
        // After onTerminate the SDK counts as not initialised, so the next use throws "必须先初始化".
        sdk.onTerminate();
        assertThrows("必须先初始化", new Runnable() {
            @Override
            public void run() {
                AuthSDK.getDefault().getToken(listener);
            }
        });
    }

    @Test
    public void emptyToken_invalidParamWithoutBinding() {
        auth.install(18);

        // The empty string and the text "null" both count as a missing token: the SDK answers code
        // 1 at once, before the looper runs, and sends nothing to the service.
        sdk.getUserInfo("", listener);
        sdk.startAuthBinding("null", AuthType.FACE, listener);

        assertEquals(Arrays.asList("1:1:null", "3:1:null"), events);
        assertEquals("非法参数(token is null).", results.get(0));
        runMainLooper();
        assertTrue(auth.requests.isEmpty());
    }

    @Test
    public void unknownToken_answers901() {
        auth.install(18);

        // A token the service never issued gets 901 from the service itself, with no user.
        sdk.getUserInfo("not-issued", listener);
        runMainLooper();

        assertEquals(Collections.singletonList("1:901:null"), events);
        assertNull(users.get(0));
    }

    @Test
    public void authAppMissingOrTooOld_reportsWithoutBinding() {
        // With no auth package installed the SDK answers 1001; after install(17) it answers 1002;
        // in neither case does a request reach the service.
        sdk.getToken(listener);
        auth.install(17);
        sdk.getToken(listener);
        runMainLooper();

        assertEquals(Arrays.asList("0:1001:null", "0:1002:null"), events);
        assertTrue(auth.requests.isEmpty());
    }

    @Test
    public void noNetwork_reportsMinus2() {
        auth.install(18);
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the SDK answers -2 synchronously, before any binding.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);

        sdk.getToken(listener);

        assertEquals(Collections.singletonList("0:-2:null"), events);
        assertEquals("当前无可用网络", results.get(0));
    }

    @Test
    public void startAuth_configRules() {
        auth.install(18);
        AuthConfig.AuthMethodType order = AuthConfig.AuthMethodType.AUTH_METHOD_ORDER;
        List<AuthType> none = Collections.emptyList();

        sdk.startAuth(AuthConfig.builder().setAuthMethodType(order).setAuthTypes(Collections.singletonList(AuthType.FACE)), listener);
        sdk.startAuth(AuthConfig.builder().setAuthTypes(none), listener);
        sdk.startAuth(AuthConfig.builder().setAuthMethodType(order).setAuthTypes(Arrays.asList(AuthType.DEFAULT, AuthType.FACE)), listener);
        // All three configs fail before binding: order with one type gives code 2, while an empty
        // type list or one containing DEFAULT gives code 1.
        assertEquals(Arrays.asList("2:2:null", "2:2:null", "2:1:null"), events);
        assertEquals(Arrays.asList("缺少必选参数(强制顺序验证至少两种验证方式)", "非法参数(验证方式为空)", "非法参数(验证方式中包含默认验证方式)"), results);

        // A switch config may leave the types to the auth app, and no config falls back to the default.
        sdk.startAuth(AuthConfig.builder().setAuthMethodType(AuthConfig.AuthMethodType.AUTH_METHOD_SWITCH).setAuthTypes(none), listener);
        // The rejected configs never reached the service, so this switch request is request 0 and
        // the no-config request is request 1.
        runMainLooper();
        sdk.startAuth(listener);
        runMainLooper();
        assertEquals("2:200:3", events.get(3));
        assertNull(auth.requests.get(0).sendTypes);
        assertEquals("2:200:3", events.get(4));
        // The config-less startAuth sends authMethodType 1, where the order config in the earlier
        // test sent 3.
        assertEquals(1, auth.requests.get(1).authMethodType);
    }

    @Test
    public void taskOfAnotherType_waitsForFirstResult() {
        auth.install(18);

        sdk.getToken(listener);
        // Settings would bind at once, before the token's 10 ms delay, if it did not wait.
        sdk.startAuthSetting("not-issued", listener);
        runMainLooper();

        // The settings task runs only after the token task answers, then gets 901 for its unissued
        // token, and the queue is empty afterwards.
        assertEquals(Arrays.asList("0:200:3", "5:901:null"), events);
        assertEquals(0, sdk.requestQueue.size());
    }

    @Test
    public void serviceDeath_reportsCommunicationError() {
        auth.install(18);
        sdk.getToken(listener);
        runMainLooper();
        // This task is queued but not yet answered when the binder dies below.
        sdk.startAuthSetting("pending", listener);

        sdk.deathRecipient.binderDied();
        // idle runs only the tasks already due, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("0:200:3", "5:-20:null"), events);
        assertEquals("进程间通信异常终止", results.get(1));
        // Death reports -20 to each pending task, clears the queue and marks the SDK unbound.
        assertTrue(sdk.requestQueue.isEmpty());
        assertFalse(sdk.bound);

        // Dying while connected, before its answer: the dropped connection is unbound too, so the
        // system cannot reconnect it to an SDK that no longer holds it.
        shadowOf(application).setBindServiceCallsOnServiceConnectedDirectly(true);
        sdk.getToken(listener);
        // Running a single main-looper task leaves the request connected but unanswered when the
        // binder dies.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ServiceConnection connection = sdk.serviceConnection;
        sdk.deathRecipient.binderDied();
        runMainLooper();

        assertEquals(Arrays.asList("0:200:3", "5:-20:null", "0:-20:null"), events);
        // The connection captured before the death must have been unbound, not just forgotten.
        assertTrue(shadowOf(application).getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void bindRefused_startsAuthAppThenGivesUpAfterThreeTries() {
        auth.install(18);
        // Binding to the service's action now fails, which sends the SDK down its retry path.
        shadowOf(application).declareActionUnbindable(AuthServiceStandIn.PACKAGE + ".api.IAuthApiService");

        sdk.getToken(listener);
        runMainLooper();

        // Binding fails on every try, and the one callback is -12 after the retries are used up.
        assertEquals(Collections.singletonList("0:-12:null"), events);
        for (int i = 0; i < 3; i++) {
            // Each failed bind starts the auth app's start-service activity, so three failures
            // leave three started intents and no fourth.
            Intent intent = shadowOf(application).getNextStartedActivity();
            assertEquals("com.zenmerel.police.auth.activity.AuthStartApiServiceActivity", intent.getComponent().getClassName());
        }
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void deprecatedListeners_getTheirErrors() {
        RecordingTokenListener tokenListener = new RecordingTokenListener();
        RecordingAuthListener authListener = new RecordingAuthListener();
        final List<String> bindResults = new ArrayList<>();

        // No auth package is installed: both deprecated listeners get 1001, while the settings
        // call with an empty token gets code 1, so the token check comes before the install check.
        sdk.getToken(tokenListener);
        sdk.getUserInfo("not-issued", authListener);
        sdk.startAuthSetting("", new IAuthBindListener() {
            @Override
            public void onResult(String msg) {
                bindResults.add(msg);
            }
        });

        assertEquals(Collections.singletonList("1001:客户端未安装"), tokenListener.errors);
        assertEquals(Collections.singletonList("1001:客户端未安装"), authListener.errors);
        // IAuthBindListener gets the result as one JSON string holding code, content, data and
        // success.
        assertEquals(Collections.singletonList("{\"code\":1,\"content\":\"非法参数(token is null).\",\"data\":\"\",\"success\":false}"), bindResults);
    }

    @Test
    public void deprecatedListeners_getTheAuthAppsAnswers() {
        auth.install(18);
        RecordingTokenListener tokenListener = new RecordingTokenListener();
        RecordingAuthListener authListener = new RecordingAuthListener();
        final List<String> bindResults = new ArrayList<>();

        // The deprecated setter's listener must not hold back the tasks that follow it.
        sdk.setAuthListener(authListener);
        sdk.getToken(tokenListener);
        runMainLooper();
        // The recorded success is "authType:token", and substring(2) drops the "0:" prefix of the
        // token task.
        String token = tokenListener.successes.get(0).substring(2);
        sdk.getUserInfo(token, authListener);
        runMainLooper();
        sdk.startAuthBinding(token, AuthType.FACE, new IAuthBindListener() {
            @Override
            public void onResult(String msg) {
                bindResults.add(msg);
            }
        });
        runMainLooper();
        sdk.getUserInfo("not-issued", authListener);
        runMainLooper();
        sdk.getToken(tokenListener);
        // This getToken is still pending when the binder dies, so it is the task that gets the -20
        // error.
        sdk.deathRecipient.binderDied();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(token + ":张三:3"), authListener.successes);
        // The content "[3]" is the service's bound-type set after FACE is bound, written as a
        // string.
        assertEquals(Collections.singletonList("{\"code\":200,\"content\":\"[3]\",\"data\":\"\",\"success\":true}"), bindResults);
        assertEquals(Collections.singletonList("901:无效token"), authListener.errors);
        assertEquals(Collections.singletonList("-20:进程间通信异常终止"), tokenListener.errors);
        // The token is the one the auth app issued, since getUserInfo answered for it.
        assertEquals(Collections.singletonList("0:" + token), tokenListener.successes);
    }

    /**
     * Returns the first result, so it is meant to be called before any other task in a test.
     */
    private String signIn() {
        auth.install(18);
        sdk.getToken(listener);
        runMainLooper();
        return results.get(0);
    }

    /**
     * Advances the fake clock by one second, which runs delayed steps such as the token's 10 ms
     * delay as well as the service's posted answers.
     */
    private static void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Only AuthSdkException is caught, so the AssertionError from fail, thrown when nothing was
     * thrown, still fails the test.
     */
    private static void assertThrows(String message, Runnable runnable) {
        try {
            runnable.run();
            fail(message);
        } catch (AuthSdkException expected) {
            assertEquals(message, expected.getMessage());
        }
    }

    /**
     * Records successes as "authType:token" and errors as "code:message".
     */
    private static class RecordingTokenListener implements ITokenListener {
        final List<String> errors = new ArrayList<>();
        final List<String> successes = new ArrayList<>();

        @Override
        public void onSuccess(int authType, String accessToken) {
            successes.add(authType + ":" + accessToken);
        }

        @Override
        public void onError(int code, String msg) {
            errors.add(code + ":" + msg);
        }
    }

    /**
     * Records successes as "token:realName:level", which assumes the SDK passes a non-null user on
     * success.
     */
    private static class RecordingAuthListener implements IAuthListener {
        final List<String> errors = new ArrayList<>();
        final List<String> successes = new ArrayList<>();

        @Override
        public void onSuccess(String accessToken, AuthUser user, String level) {
            successes.add(accessToken + ":" + user.getRealName() + ":" + level);
        }

        @Override
        public void onAuthError(int authCode, String authMsg) {
            errors.add(authCode + ":" + authMsg);
        }
    }
}
