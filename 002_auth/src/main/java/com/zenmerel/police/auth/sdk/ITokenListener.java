package com.zenmerel.police.auth.sdk;

import com.zenmerel.police.auth.sdk.callback.IAuth;

/**
 * @hide
 */
@Deprecated
public interface ITokenListener extends IAuth {
    /**
     * authType is the task type of the result that carries the token, see IAuthTaskType.
     */
    void onSuccess(int authType, String accessToken);

    void onError(int code, String msg);
}
