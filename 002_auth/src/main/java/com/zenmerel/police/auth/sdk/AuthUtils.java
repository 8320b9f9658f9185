/*
 * Static helpers that ask PackageManager and ConnectivityManager whether an app is installed and
 * enabled, what version and label it has, and whether a network is active. They also check string
 * validity and format times. Most lookups catch their exceptions and answer false, null or 0
 * instead of throwing, so callers must test for those values.
 */
package com.zenmerel.police.auth.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @hide
 */
public class AuthUtils {

    /**
     * SimpleDateFormat is not thread-safe, so formatTime(long) uses this shared instance only while
     * holding its lock.
     */
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * An invalid package name such as "null" returns false before PackageManager is queried. A
     * missing package also returns false, and so does a disabled one, through
     * applicationInfo.enabled.
     */
    public static boolean isAppEnabled(Context mContext, @NonNull String packageName) {
        if (isInvalidString(packageName)) {
            return false;
        }

        PackageManager packageManager = mContext.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo == null) {
                return false;
            }
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager mConnectivityManager;
        // The class-based getSystemService overload exists from API 23; older releases use the
        // string constant and a cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mConnectivityManager = mContext
                    .getSystemService(ConnectivityManager.class);
        } else {
            mConnectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission in the manifest. It
        // returns null when there is no active network, which makes the result false.
        @SuppressLint("MissingPermission") NetworkInfo mNetworkInfo = mConnectivityManager
                .getActiveNetworkInfo();
        AuthLog.e("mNetworkInfo = " + (mNetworkInfo == null ? "null" : mNetworkInfo.toString()));
        boolean available = mNetworkInfo != null && mNetworkInfo.isAvailable();
        AuthLog.e("mNetworkInfo isAvailable:" + available);
        return available;
    }

    /**
     * Any exception, including a missing package, is printed and turned into null.
     */
    public static String getPackageName(Context mContext) {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(),
                    0);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 when the package is not found.
     */
    public static long getVersionCode(@NonNull Context mContext, @NonNull String pkgName) {
        PackageInfo info = getPackageInfo(mContext, pkgName);
        if (info != null) {
            // From API 28 the long code also carries versionCodeMajor in its upper 32 bits;
            // earlier releases offer only the int versionCode. For example, versionCode 5 with no
            // major part gives 5.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return info.getLongVersionCode();
            } else {
                return info.versionCode;
            }
        }
        return 0l;
    }

    public static String getVersionName(@NonNull Context mContext, String pkgName) {
        PackageInfo info = getPackageInfo(mContext, pkgName);
        if (info != null) {
            return info.versionName;
        }
        return null;
    }

    /**
     * Every exception is logged and swallowed, and null is returned; callers turn that null into 0
     * or null themselves.
     */
    private static PackageInfo getPackageInfo(Context mContext, String pkgName) {
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            AuthLog.e("e = " + e.getMessage());
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 获取APP的名称
     */
    public static String getAppLabel(Context mContext, String pkgName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // Any NameNotFoundException is printed and null is returned.
            return pm.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取APP的名称
     */
    public static String getAppLabel(Context mContext) {
        return getAppLabel(mContext, getPackageName(mContext));
    }

    /**
     * 判断String 是否为null,“”，null字串 这类无效情况
     */
    protected static boolean isInvalidString(String inStr) {
        // Four forms count as invalid: null, "", the literal text "null", and two double-quote
        // characters. Whitespace is not trimmed, so " " counts as valid.
        if (inStr == null || "".equals(inStr)
                || "null".equals(inStr) || "\"\"".equals(inStr)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the pattern yyyy-MM-dd HH:mm in the device's default time zone; in UTC, time 0 gives
     * "1970-01-01 00:00".
     */
    public static String formatTime(final long time) {
        synchronized (DATE_FORMAT) {
            return formatTime(time, DATE_FORMAT);
        }
    }

    /**
     * No locking happens here, so a caller passing its own DateFormat must handle thread safety
     * itself.
     */
    public static String formatTime(final long time, DateFormat dateFormat) {
        Date dt = new Date(time);
        return dateFormat.format(dt);
    }

}
