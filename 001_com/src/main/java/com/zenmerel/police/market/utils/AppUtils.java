/*
 * Static helpers that query PackageManager for the package name, the version code, the enabled
 * state and an MD5 of the signing certificate. The lookups catch failures and return a fallback of
 * 0, false or null instead of throwing, and they pick the Android P APIs when the device supports
 * them.
 */
package com.zenmerel.police.market.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;

/**
 * App相关工具类
 */
public class AppUtils {

    // 获得包名
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    // 获得 versionCode
    public static long getVersionCode(Context context, String pkgName) {
        // This stays 0 when the package is not found or the lookup throws.
        long versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            // From P onward the long version code also carries the major version in its upper 32
            // bits; older releases only expose the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // 判断app是否被禁用
    public static boolean isAppEnabled(Context context, String packageName) {
        // When StringUtils.isEmpty reports the name as empty, the method returns false without
        // asking PackageManager.
        if(StringUtils.isEmpty(packageName)){
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo == null) {
                return false;
            }
            // False covers both a disabled app and one that is not installed.
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        //如果返回的结果为false时候，则代表已被禁用
    }


    // 获得应用签名证书的MD5值（小写十六进制），获取失败时返回null
    public static String getSignature(Context context) {
        try {
            Signature[] signatures;
            // From P onward, signingInfo gives the current APK signers; older releases use the
            // signatures field requested with GET_SIGNATURES.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = packageInfo.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            }
            // Only the first signer is hashed; an empty array throws, and the catch then leads to
            // a null result.
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xFF maps a signed byte into the range 0 to 255, so a byte of -1 prints as
                // ff; the 16 MD5 bytes give 32 lowercase hex characters.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
