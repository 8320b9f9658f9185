package com.zenmerel.police.auth.sdk.callback;

/**
 * 所有回调接口的基础类型
 */
public interface IAuth {
}
