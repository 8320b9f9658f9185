package com.zenmerel.police.auth.sdk;

import android.support.annotation.Nullable;

import com.zenmerel.police.auth.sdk.callback.IAuth;

/**
 * @hide
 */
@Deprecated
public interface IAuthListener extends IAuth {
    /**
     * @param accessToken 访问令牌
     * @param user        用户信息
     * @param level       用户级别
     * @hide
     */
    void onSuccess(String accessToken, @Nullable AuthUser user, @Nullable String level);

    /**
     * 认证错误回调
     *
     * @param authCode 错误代码，参考AuthErrorCode类
     * @param authMsg  错误描述
     */
    void onAuthError(int authCode, @Nullable String authMsg);

}
