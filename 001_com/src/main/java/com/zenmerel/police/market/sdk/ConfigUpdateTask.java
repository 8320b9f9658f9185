/*
 * Carries the details of an available update into MarketConfigure and then asks it to show the
 * upgrade dialog. The constructor only stores the values. run copies each one into the matching
 * static field, so the most recent run decides what those fields hold. The dialog is requested
 * only after all eight fields are written.
 */
package com.zenmerel.police.market.sdk;

final class ConfigUpdateTask implements Runnable {
    final String appInfoId;
    final String verCode;
    final String verName;
    final String verLog;
    final String appName;
    final String appId;
    final String appSize;
    final int isForceUpgrade;

    ConfigUpdateTask(String appInfoId, String verCode, String verName, String verLog, String appName,
                     String appId, String appSize, int isForceUpgrade) {
        this.appInfoId = appInfoId;
        this.verCode = verCode;
        this.verName = verName;
        this.verLog = verLog;
        this.appName = appName;
        this.appId = appId;
        this.appSize = appSize;
        this.isForceUpgrade = isForceUpgrade;
    }

    @Override
    public void run() {
        MarketConfigure.appInfoIdParam = appInfoId;
        MarketConfigure.verCodeParam = verCode;
        MarketConfigure.verNameParam = verName;
        MarketConfigure.verLogParam = verLog;
        MarketConfigure.appNameParam = appName;
        MarketConfigure.appIdParam = appId;
        MarketConfigure.appSizeParam = appSize;
        // The force-upgrade flag is stored as the install mode unchanged.
        MarketConfigure.installMode = isForceUpgrade;
        MarketConfigure.showUpgradeDialog();
    }
}
