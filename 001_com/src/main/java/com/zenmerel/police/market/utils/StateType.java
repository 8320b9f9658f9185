package com.zenmerel.police.market.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention means the annotation is dropped at compile time; only the int constants inside
 * are used at run time, and they may be negative or large network codes.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface StateType {
    int RET_SUCCESS = 0; //操作成功
    int TO_LOADING = 1; //前往下载
    int TO_INSTALL = 2; //前往安装
    int CANCEL = 3; //取消操作
    int WARNING = 4; // 按键点击过快
    int TO_CLOSE = 5; //关闭应用程序
    int UNAUTHORIZED_TERMINAL = 12; // 接口授权失败或终端未绑定
    int OFF_SHELF = 13; // 商品下架
    int NETWORK_EXCEPTION = 100000; // 本地网络异常
    int HTTP_RESP_PARSE_ERROR = 100104; // http解析异常
    int RET_FAIL = -300; // 操作失败
}
