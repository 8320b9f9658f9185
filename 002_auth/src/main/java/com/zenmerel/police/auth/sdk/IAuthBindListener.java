/*
 * Deprecated listener that receives a bind result as one message string.
 */
package com.zenmerel.police.auth.sdk;

import com.zenmerel.police.auth.sdk.callback.IAuth;

/**
 * @hide
 * 绑定的回调
 */
@Deprecated
public interface IAuthBindListener extends IAuth {
    void onResult(String msg);
}
