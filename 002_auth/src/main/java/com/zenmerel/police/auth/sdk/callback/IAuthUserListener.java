package com.zenmerel.police.auth.sdk.callback;

import com.zenmerel.police.auth.AuthUser;

/**
 * 统一的任务回调，接收所有任务类型的结果及错误
 */
public interface IAuthUserListener extends IAuth {
    /**
     * @param authTaskType 任务类型，参考IAuthTaskType
     * @param code         结果码，200为成功，其余参考AuthErrorCode类
     * @param result       结果内容，如token或错误描述
     * @param user         用户信息，无用户信息时为null
     * @param level        用户级别
     */
    void onAuthTaskCallback(@IAuthTaskType int authTaskType, int code, String result, AuthUser user, String level);
}
