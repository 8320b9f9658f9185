/*
 * Null and zero-length both count as empty; whitespace such as " " does not.
 */
package com.zenmerel.police.market.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    // 判断字符串是否为null或空
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
