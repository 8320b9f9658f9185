/*
 * Robolectric tests that drive MarketConfigure end to end against a MarketServiceStandIn market
 * object. That object records the JSON requests and ConfigureFile values it receives and replies
 * with the releases or errors each test sets up. Every listener callback is appended to events as
 * a short string, so each test checks which callbacks fire and in what order. Each test starts a
 * check, runs the main looper so posted work and replies finish, then inspects events, the latest
 * dialog or toast, and static MarketConfigure fields. setUp clears that static state, and helpers
 * search dialog views for text and buttons.
 */
package com.zenmerel.police.market.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmerel.police.market.callback.AbstractMarketResult;
import com.zenmerel.police.market.utils.AppUtils;
import com.zenmerel.police.stubs.MarketServiceStandIn;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketConfigureTest {
    private static final String DEV_CODE = "DEV-0001";

    /**
     * An ordered log of callbacks; for example "result:0:true" means onResult(result, true) was
     * called with a JSON code of 0.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Each result is reduced to its JSON code through code(), so a result that cannot be parsed
     * fails the test at once.
     */
    private final AbstractMarketResult listener = new AbstractMarketResult() {
        @Override
        public void onResult(String result) {
            events.add("result:" + code(result));
        }

        @Override
        public void onResult(String result, boolean newVerExists) {
            events.add("result:" + code(result) + ":" + newVerExists);
        }

        @Override
        public void onConfirm(int stateType) {
            events.add("confirm:" + stateType);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onWarning() {
            events.add("warning");
        }
    };

    private Application application;
    private ActivityController<Activity> controller;
    private Activity activity;
    private MarketServiceStandIn market;
    private String packageName;
    /**
     * The version code of the test app itself; a release at localVersion + 1 counts as newer, and
     * one at localVersion does not.
     */
    private long localVersion;

    @Before
    public void setUp() {
        // MarketConfigure keeps its state in static fields, which outlive one test in the sandbox.
        MarketConfigure.marketTaskService = null;
        MarketConfigure.serviceConnection = null;
        MarketConfigure.marketBusy = false;
        MarketConfigure.updateAvailable = false;
        MarketConfigure.upgradeDetected = false;
        MarketConfigure.setQueue(0);
        application = RuntimeEnvironment.getApplication();
        // init is given the Application; the same call with an Activity throws, as
        // notInitialisedOrNotApplication_throws checks.
        MarketConfigure.init(application, DEV_CODE, MarketConfigure.MarketDeviceType.DEVICE_TYPE_PHONE);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Each test gets a new market set to accept DEV_CODE;
        // unauthorisedTerminal_warningConfirmed builds one without this.
        market = new MarketServiceStandIn().acceptDevCode(DEV_CODE);
        packageName = application.getPackageName();
        localVersion = AppUtils.getVersionCode(application, packageName);
    }

    @Test
    public void updateFound_dialogUpdateOpensMarketAndReportsProgress() throws JSONException {
        // A release of this app one version newer, with a final argument of 0. install(37) gives a
        // market version that passes the SDK check, while 36 is reported as -20 in
        // marketMissingOrTooOld_reportsBeforeBinding.
        market.addRelease(packageName, 7, localVersion + 1, "2.0.1", "修复已知问题", "12MB", "示例应用", 0).install(37);

        MarketConfigure.detectAppUpdates(activity, false, null, listener);
        runMainLooper();

        // Each result arrives twice, once through each onResult overload.
        assertEquals(Arrays.asList("result:0", "result:0:true"), events);
        JSONObject request = market.requests.get(0);
        assertEquals(DEV_CODE, request.getString("devCode"));
        // sdkCode is sent as "10", the hexadecimal form of SDK version 16.
        assertEquals("10", request.getString("sdkCode"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = texts(dialog.getWindow().getDecorView());
        for (String part : new String[]{"示例应用", "2.0.1", "12MB", "修复已知问题", "取消"}) {
            assertTrue(message, message.contains(part));
        }

        click(dialog, "立即更新");
        runMainLooper();

        assertFalse(dialog.isShowing());
        // The click adds confirm, cancel and confirm callbacks in exactly this order; by
        // AbstractMarketResult's docs, stateTypes 1, 2 and 3 mean download, install and cancel.
        assertEquals(Arrays.asList("result:0", "result:0:true", "confirm:1", "confirm:2", "cancel", "confirm:3"), events);
        // ConfigureFile: installMode, the SDK code and the app version as ConfigUpdateTask placed them.
        assertEquals(0, market.configureFile.get(1));
        assertEquals(16, market.configureFile.get(2));
        assertEquals("2.0.1", market.configureFile.get(9));
        // Once the flow ends, the service binding is cleared, so the next check binds again.
        assertNull(MarketConfigure.marketTaskService);
    }

    @Test
    public void forcedUpgrade_offersOnlyUpdate() {
        // The same release with a final argument of 1 must produce a dialog without 取消, the
        // installMode 1 case in MainThreadTask.
        market.addRelease(packageName, 7, localVersion + 1, "2.0.1", "必须更新", "12MB", "示例应用", 1).install(37);
        MarketConfigure.setUpgradeMethod(false, 0xFF2196F3);

        MarketConfigure.detectAppUpdates(activity, false, null, listener);
        runMainLooper();

        String texts = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.contains("立即更新"));
        assertFalse(texts.contains("取消"));
        // Restores the setting because static fields carry over into later tests.
        MarketConfigure.setUpgradeMethod(true, 0xFFFFC619);
    }

    @Test
    public void noNewerVersion_reportsFalseWithoutDialog() throws JSONException {
        market.addRelease(packageName, 7, localVersion, "1.0", "无", "10MB", "示例应用", 0).install(40);

        // checkUpgrade joins its two strings with a hyphen into the request's additional field, so
        // "flags" and "imsi" become "flags-imsi".
        MarketConfigure.checkUpgrade(activity, "flags", "imsi", false, null, listener);
        runMainLooper();

        assertEquals(Arrays.asList("result:0", "result:0:false"), events);
        assertEquals("flags-imsi", market.requests.get(0).getString("additional"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unauthorisedTerminal_warningConfirmed() {
        // This market is built without acceptDevCode, so it rejects the device, and the SDK
        // reports code 12 with a 终端未授权 dialog.
        new MarketServiceStandIn().install(37);

        MarketConfigure.detectAppUpdates(activity, false, null, listener);
        runMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("终端未授权"));
        click(dialog, "确定");
        runMainLooper();

        assertFalse(dialog.isShowing());
        // Confirming the warning adds onWarning and then onConfirm(4).
        assertEquals(Arrays.asList("result:12", "result:12:false", "warning", "confirm:4"), events);
        assertNull(MarketConfigure.marketTaskService);
    }

    @Test
    public void delisted_confirmExitsApplication() {
        // delist marks this app as removed from the market, which the SDK reports as code 13.
        market.delist(packageName).install(37);

        MarketConfigure.detectAppUpdates(activity, false, null, listener);
        runMainLooper();
        assertEquals(Arrays.asList("result:13", "result:13:false"), events);
        click(ShadowDialog.getLatestDialog(), "确定");

        // ShadowProcess records the kill instead of ending the test JVM, so the test can assert on
        // it.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void afterDelisted_stopPromptsAndDestroyExits() {
        market.delist(packageName).install(37);
        MarketConfigure.detectAppUpdates(activity, false, null, listener);
        runMainLooper();

        // Stopping only shows the closing toast; killing the process and clearing application and
        // resultListener wait for destroy.
        controller.pause().stop();
        runMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("应用即将关闭", ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        controller.destroy();

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(MarketConfigure.application);
        assertNull(MarketConfigure.resultListener);
    }

    @Test
    public void trackedActivityDestroyed_releasesForNextCheck() {
        market.addRelease(packageName, 7, localVersion + 1, "2.0.1", "修复已知问题", "12MB", "示例应用", 0).install(37);
        MarketConfigure.detectAppUpdates(activity, false, null, listener);
        runMainLooper();
        assertTrue(MarketConfigure.updateAvailable);

        // Without a delisting, destroying the tracked activity only resets the update state and
        // leaves the process alive.
        controller.pause().stop().destroy();

        assertFalse(MarketConfigure.updateAvailable);
        assertNull(MarketConfigure.marketTaskService);
        assertEquals("", MarketConfigure.verNameParam);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void notInitialisedOrNotApplication_throws() {
        try {
            MarketConfigure.init(activity, DEV_CODE, MarketConfigure.MarketDeviceType.DEVICE_TYPE_PHONE);
            fail();
        } catch (MarketSdkException expected) {
            assertEquals("必须在Application中初始化数据", expected.getMessage());
        }
        // With devCode cleared, the SDK treats itself as uninitialised and throws.
        MarketConfigure.devCode = null;
        try {
            MarketConfigure.detectAppUpdates(activity, false, null, listener);
            fail();
        } catch (MarketSdkException expected) {
            assertEquals("u should init first", expected.getMessage());
        }
    }

    @Test
    public void marketMissingOrTooOld_reportsBeforeBinding() {
        // With no market installed the result is -404; after installing version 36 it is -20.
        // Neither case reaches the market, so requests stays empty.
        MarketConfigure.detectAppUpdates(activity, false, null, listener);
        runMainLooper();
        market.install(36);
        MarketConfigure.detectAppUpdates(activity, false, null, listener);
        runMainLooper();

        assertEquals(Arrays.asList("result:-404", "result:-404:false", "result:-20", "result:-20:false"), events);
        assertTrue(market.requests.isEmpty());
    }

    @Test
    public void invalidAppInfos_reportsWithoutBinding() {
        market.install(37);
        // The first array's entry lacks appVerCode, which gives -3; the second holds a bare string
        // instead of an object, which gives -4. Both fail before any request is sent.
        MarketConfigure.detectAppUpdates(activity, false, "[{\"appId\":\"com.other\",\"appName\":\"其他\"}]", listener);
        MarketConfigure.detectAppUpdates(activity, false, "[\"com.other\"]", listener);
        runMainLooper();

        assertEquals(Arrays.asList("result:-3", "result:-3:false", "result:-4", "result:-4:false"), events);
        assertTrue(market.requests.isEmpty());
    }

    @Test
    public void bindRefused_opensAuthorisationPageThenReportsAfterThreeTries() {
        market.install(37);
        // declareActionUnbindable makes bindService fail for that action, so the SDK reports -12
        // and starts the authorisation activity with authSdkCode 16.
        shadowOf(application).declareActionUnbindable(MarketServiceStandIn.PACKAGE + ".api.IMarketTaskService");

        MarketConfigure.detectAppUpdates(activity, false, null, listener);
        runMainLooper();

        assertEquals(Arrays.asList("result:-12", "result:-12:false"), events);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.norvobex.police.market.activity.StartParamsApiServiceActivity", intent.getComponent().getClassName());
        assertEquals(16, intent.getIntExtra("authSdkCode", 0));
    }

    @Test
    public void queueSelectsEntryAndFallsBackWhenOutOfRange() {
        // One extra entry for another app, which the market also lists but which is not installed
        // here.
        String appInfos = "[{\"appId\":\"com.other\",\"appName\":\"其他\",\"appVerCode\":\"1\"}]";
        market.addRelease(packageName, 7, localVersion + 1, "2.0.1", "修复已知问题", "12MB", "示例应用", 0)
                .addRelease("com.other", 8, 5, "5.0", "无", "1MB", "其他", 0).install(37);

        // The queue value is static and reset to 0 in setUp.
        MarketConfigure.setQueue(1);
        MarketConfigure.setUpgradeMethod(false, 0xFFFFC619);
        MarketConfigure.detectAppUpdates(activity, false, appInfos, listener);
        runMainLooper();
        MarketConfigure.setQueue(2);
        MarketConfigure.detectAppUpdates(activity, false, appInfos, listener);
        runMainLooper();
        MarketConfigure.setUpgradeMethod(true, 0xFFFFC619);

        // Index 1 is the app that is not installed here; index 2 is out of range and falls back to 0.
        assertEquals(Arrays.asList("result:0", "result:0:false", "result:0", "result:0:true"), events);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void marketNotOpened_reportsMinus300() throws Exception {
        // Sets the fields that the callback path reads, without running a check first.
        MarketConfigure.resultListener = listener;
        MarketConfigure.marketBusy = true;

        // Calls the callback object directly, as the market would, with state -300.
        MarketConfigure.marketCallback.asyncMarketCallback(-300, 200, null);
        runMainLooper();

        // The result is reported as code -300 with newVerExists true, and marketBusy is cleared so
        // a new check can start.
        assertEquals(Arrays.asList("result:-300", "result:-300:true"), events);
        assertFalse(MarketConfigure.marketBusy);
    }

    private static void runMainLooper() {
        // idleFor advances the simulated clock by two seconds, running posted tasks and any
        // delayed ones that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static int code(String result) {
        try {
            return new JSONObject(result).getInt("code");
        } catch (JSONException e) {
            // The AssertionError carries the raw result, so the failure shows what actually came
            // back.
            throw new AssertionError(result, e);
        }
    }

    private static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        // Button extends TextView, so button labels are collected too, one per line, in
        // depth-first order through each ViewGroup.
        if (view instanceof TextView) {
            builder.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }

    private static void click(Dialog dialog, String text) {
        View button = find(dialog.getWindow().getDecorView(), text);
        // The label is the assertion message, so a failure names the missing button.
        assertNotNull(text, button);
        button.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares the label's characters; the first match in depth-first order is
        // returned, or null if none matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
