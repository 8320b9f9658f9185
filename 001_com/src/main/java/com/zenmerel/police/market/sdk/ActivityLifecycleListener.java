package com.zenmerel.police.market.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zenmerel.police.market.prompt.PromptUtils;
import com.zenmerel.police.market.utils.LogUtils;

/**
 * 该类为Activity生命周期回调实现类
 * 功能：检测版本更新后监听Activity是否即将关闭
 * <p>
 * Define the lifecycle callbacks for {@link Activity} instances being
 * started, stopped and destroyed.
 */
final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
	/**
	 * Define the lifecycle callback to receive a notification when an activity is created.
	 * This is the first callback called on an activity but note that an activity will go
	 * through many states, and this may be called multiple times if it is destroyed and
	 * then re-created.
	 *
	 * @param activity The @link Activity} being created.
	 * @param savedInstanceState If the activity is being re-initialized after
	 *     previously being shut down then this Bundle contains the data it most
	 *     recently supplied in {@link Activity#onSaveInstanceState}.  <b><i>Note: Otherwise it is null.</i></b>
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		LogUtils.printLog("MarketConfigure", "onActivityCreated:" + activity.getClass().getName());
	}

	/**
	 * Define the lifecycle callback to receive a notification when an activity is started,
	 * i.e. when it can be seen by the user.
	 *
	 * @param activity The @link Activity} being started.
	 */
	@Override
	public void onActivityStarted(Activity activity) {
		LogUtils.printLog("MarketConfigure", "onActivityStarted:" + activity.getClass().getName());
        // The upgrade dialog is shown again each time an activity starts while an update is
        // pending and the market flow is still marked busy, so it returns after the app comes back
        // to the foreground.
        if (MarketConfigure.updateAvailable && MarketConfigure.marketBusy) {
            MarketConfigure.showUpgradeDialog();
        }
	}

	/**
	 * Define the lifecycle callback to receive a notification when an activity is resumed,
	 * i.e. just before the activity starts interacting with the user.
	 *
	 * @param activity The @link Activity} being resumed.
	 */
	@Override
	public void onActivityResumed(Activity activity) {
		LogUtils.printLog("MarketConfigure", "onActivityResumed:" + activity.getClass().getName());
	}

	/**
	 * Define the lifecycle callback to receive a notification when an activity is paused,
	 * i.e. just before the next activity resumes.
	 *
	 * @param activity The @link Activity} being paused.
	 */
	@Override
	public void onActivityPaused(Activity activity) {
		LogUtils.printLog("MarketConfigure", "onActivityPaused:" + activity.getClass().getName());
	}

	/**
	 * Define the lifecycle callback to receive a notification when an activity is stopped,
	 * i.e. when it is no longer visible to the user.
	 *
	 * @param activity The @link Activity} being stopped.
	 */
	@Override
	public void onActivityStopped(final Activity activity) {
		// The warning is shown only for the tracked component and only after an upgrade has been
		// detected. Running it on the UI thread is required because PromptUtils builds views.
		if (MarketConfigure.upgradeDetected && !activity.isDestroyed()) {
		    if (activity.getComponentName().equals(MarketConfigure.componentName)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PromptUtils.show("应用即将关闭");
                    }
                });
            }
        }
	}

	/**
	 * Define the lifecycle callback to receive a notification when an activity is saving its
	 * instance state.
	 *
	 * @param activity The @link Activity} being saved.
	 * @param outState the instance bundle being saved into
	 */
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		LogUtils.printLog("MarketConfigure", "onActivitySaveInstanceState:" + activity.getClass().getName());
	}

	/**
	 * Define the lifecycle callback to receive a notification when an activity is destroyed.
	 * This is the last callback called on an activity but note that an activity will go
	 * through many states, and this may be called multiple times if it is destroyed and
	 * then re-created.
	 *
	 * @param activity The @link Activity} being destroyed.
	 */
	@Override
	public void onActivityDestroyed(Activity activity) {
	    // isDestroyed() is already true when this callback runs, so only a null activity returns
	    // early.
	    if (activity == null) {
	        return;
        }
		// When the tracked activity is destroyed, the busy flag is cleared and the configuration
		// is released and initialised again, so the next check starts fresh.
		if (activity.getComponentName().equals(MarketConfigure.componentName)) {
			MarketConfigure.marketBusy = false;
			MarketConfigure.release();
			MarketConfigure.init();
		}
        // After a detected upgrade, every static reference is cleared before the exit call. This
        // drops the activity, the listener and caller-supplied data, so nothing is held while the
        // process ends.
        if (MarketConfigure.upgradeDetected && activity.getComponentName().equals(MarketConfigure.componentName)) {
            MarketConfigure.application = null;
            MarketConfigure.devCode = null;
            MarketConfigure.deviceType = null;
            MarketConfigure.resultListener = null;
            MarketConfigure.activity = null;
            MarketConfigure.componentName = null;
            MarketConfigure.extraInfo = null;
            MarketConfigure.extraData = null;
            MarketConfigure.additional = null;
            MarketConfigure.exitApplication();
        }
	}
}
