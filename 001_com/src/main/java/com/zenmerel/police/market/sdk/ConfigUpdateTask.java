package com.zenmerel.police.market.sdk;

/**
 * Carries update details onto the UI thread, copies them into MarketConfigure's static fields and
 * then shows the upgrade dialog.
 */
final class ConfigUpdateTask implements Runnable {
    final String isForceUpgrade;
    final String appSize;
    final String appId;
    final String appName;
    final String verLog;
    final String verName;
    final String verCode;
    final int appInfoId;

    ConfigUpdateTask(String isForceUpgrade, String appSize, String appId, String appName, String verLog,
                     String verName, String verCode, int appInfoId) {
        this.isForceUpgrade = isForceUpgrade;
        this.appSize = appSize;
        this.appId = appId;
        this.appName = appName;
        this.verLog = verLog;
        this.verName = verName;
        this.verCode = verCode;
        this.appInfoId = appInfoId;
    }

    @Override
    public void run() {
        // The fields are assigned positionally, not by name, for example appSize goes to
        // appIdParam. Keep this order in step with the constructor's callers.
        MarketConfigure.appNameParam = isForceUpgrade;
        MarketConfigure.appIdParam = appSize;
        MarketConfigure.appVerParam = appId;
        MarketConfigure.appLogParam = appName;
        MarketConfigure.appSizeParam = verLog;
        MarketConfigure.appVerNameParam = verName;
        MarketConfigure.appUrlParam = verCode;
        MarketConfigure.installMode = appInfoId;
        MarketConfigure.showUpgradeDialog();
    }
}
