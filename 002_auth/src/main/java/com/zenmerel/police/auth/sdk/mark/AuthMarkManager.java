/*
 * Holds one process-wide flag, off until set, saying whether a watermark should be shown, and
 * hands out a new AuthMarkView for each activity it is asked for.
 */
package com.zenmerel.police.auth.sdk.mark;

import android.app.Activity;

/**
 * 水印管理：是否显示水印及水印视图的创建，默认不显示
 */
public class AuthMarkManager {

    private static boolean showAuthMark = false;

    public static boolean isShowAuthMark() {
        return showAuthMark;
    }

    /**
     * 设置是否在每个Activity上显示水印，在Activity恢复时生效
     */
    public static void setShowAuthMark(boolean showAuthMark) {
        AuthMarkManager.showAuthMark = showAuthMark;
    }

    public static AuthMarkView getView(Activity activity) {
        return new AuthMarkView(activity);
    }
}
