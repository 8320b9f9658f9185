/*
 * Initialises the market SDK with the developer code and phone device type, then the auth SDK with
 * the system code, once when the Application is created.
 */
package com.zenmerel.police.example;

import android.app.Application;

import com.zenmerel.police.auth.sdk.AuthSDK;
import com.zenmerel.police.market.sdk.MarketConfigure;

/**
 * 接入两个SDK的示例应用：在Application中初始化
 */
public class ExampleApplication extends Application {
    static final String DEV_CODE = "DEV-0001";
    static final String SYS_CODE = "SYS-001";

    @Override
    public void onCreate() {
        super.onCreate();
        MarketConfigure.init(this, DEV_CODE, MarketConfigure.MarketDeviceType.DEVICE_TYPE_PHONE);
        AuthSDK.init(SYS_CODE, this);
    }
}
