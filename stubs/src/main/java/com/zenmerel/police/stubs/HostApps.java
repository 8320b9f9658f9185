package com.zenmerel.police.stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Installs a stand-in host app on the Robolectric device: its package, enabled, with the given
 * version code, and the bind intent (an action within that package) mapped to its binder.
 */
final class HostApps {

    static Application install(String packageName, long versionCode, String action, String serviceClass, IBinder binder) {
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.setLongVersionCode(versionCode);
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.enabled = true;
        shadowOf(application.getPackageManager()).installPackage(packageInfo);
        Intent intent = new Intent(action).setPackage(packageName);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(packageName, serviceClass), binder);
        return application;
    }
}
