package com.zenmerel.police.auth.sdk;

import com.zenmerel.police.auth.sdk.callback.IAuth;

/**
 * @hide
 */
@Deprecated
public interface ITokenListener extends IAuth {
    /**
     * authType identifies which auth method produced the token.
     */
    void onSuccess(int authType, String accessToken);

    void onError(int code, String msg);
}
