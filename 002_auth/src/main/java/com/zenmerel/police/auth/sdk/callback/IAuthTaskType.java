package com.zenmerel.police.auth.sdk.callback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 任务类型，SOURCE retention means only the int constants remain at run time.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface IAuthTaskType {
    int TOKEN = 0; // 获取token：ITokenListener或IAuthUserListener
    int USER = 1; // 获取用户信息：IAuthListener或IAuthUserListener
    int START_USER = 2; // 开始验证：IAuthListener或IAuthUserListener
    int BIND = 3; // 绑定验证方式：IAuthBindListener或IAuthUserListener
    int UNBIND = 4; // 解绑验证方式：IAuthBindListener或IAuthUserListener
    int SET_UP = 5; // 验证方式设置：IAuthBindListener或IAuthUserListener
}
