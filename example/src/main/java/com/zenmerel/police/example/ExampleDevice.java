/*
 * Runs ExampleApplication under Robolectric with both services installed, so the two SDKs go
 * through their real binder paths, and prints each callback rather than asserting on it. The
 * market update check runs first and its dialog is clicked, then four auth tasks run in turn, with
 * the looper drained after each, so each task starts only after the one before has answered.
 */
package com.zenmerel.police.example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenmerel.police.auth.AuthUser;
import com.zenmerel.police.auth.sdk.AuthSDK;
import com.zenmerel.police.auth.sdk.callback.IAuthUserListener;
import com.zenmerel.police.market.callback.AbstractMarketResult;
import com.zenmerel.police.stubs.AuthServiceStandIn;
import com.zenmerel.police.stubs.MarketServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device and the user for ExampleApplication: installs the market and auth stand-ins,
 * checks for an update, presses "立即更新", then signs in through the auth SDK, printing every
 * callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleDevice {
    /**
     * A one-element array lets the anonymous listener store the token for the later getUserInfo
     * call; it stays null if no successful token callback arrives.
     */
    private final String[] token = new String[1];

    @Test
    public void run() throws PackageManager.NameNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        String packageName = application.getPackageName();
        // One above the installed version code, so the release added below counts as newer than
        // the running app.
        long newerVersion = application.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode() + 1;
        new MarketServiceStandIn().acceptDevCode(ExampleApplication.DEV_CODE)
                .addRelease(packageName, 1, newerVersion, "2.0.0", "修复已知问题", "12MB", "示例应用", 0)
                .install(37);
        AuthServiceStandIn.User user = new AuthServiceStandIn.User();
        user.userName = "zhangsan";
        user.realName = "张三";
        user.orgName = "城东分局";
        user.age = 35;
        new AuthServiceStandIn(user, "3").install(18);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        com.zenmerel.police.market.sdk.MarketConfigure.detectAppUpdates(activity, false, null, new AbstractMarketResult() {
            @Override
            public void onResult(String result) {
                System.out.println("market onResult: " + result);
            }

            @Override
            public void onResult(String result, boolean newVerExists) {
                System.out.println("market onResult: newVerExists=" + newVerExists);
            }

            @Override
            public void onConfirm(int stateType) {
                System.out.println("market onConfirm: " + stateType);
            }

            @Override
            public void onCancel() {
                System.out.println("market onCancel");
            }

            @Override
            public void onWarning() {
                System.out.println("market onWarning");
            }
        });
        idle();
        // The latest dialog is taken to be the upgrade dialog; if none was shown this is null and
        // the next line throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("upgrade dialog showing: " + dialog.isShowing());
        // find returns null when no button has this text, and the click then throws.
        find(dialog.getWindow().getDecorView(), "立即更新").performClick();
        idle();

        IAuthUserListener listener = new IAuthUserListener() {
            @Override
            public void onAuthTaskCallback(int authTaskType, int code, String result, AuthUser user, String level) {
                System.out.println("auth task " + authTaskType + ": code=" + code + " result=" + result + " level=" + level);
                if (user != null) {
                    System.out.println("auth user: " + user.getUserName() + ", " + user.getRealName() + ", "
                            + user.getOrgName() + ", age " + user.getAge() + ", token " + user.getToken());
                }
                // Task 0 is the token task, and only its successful result is kept as the token.
                if (authTaskType == 0 && code == AuthSDK.AUTH_SUCCESS_CODE) {
                    token[0] = result;
                }
            }
        };
        AuthSDK.getDefault().getToken(listener);
        idle();
        // This depends on the previous idle having delivered the token; without it the saved token
        // is still null.
        AuthSDK.getDefault().getUserInfo(token[0], listener);
        idle();
        // An empty token is refused by the SDK with code 1 before anything is sent to the auth
        // service.
        AuthSDK.getDefault().getUserInfo("", listener);
        idle();
        // With no config the SDK falls back to its default config.
        AuthSDK.getDefault().startAuth(listener);
        idle();
    }

    /**
     * Advances the fake clock by one second, which runs the SDKs' delayed posts and the services'
     * posted answers.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Depth-first search in child order that returns the first Button whose text equals the given
     * text, or null if there is none.
     */
    private static View find(View view, String text) {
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
