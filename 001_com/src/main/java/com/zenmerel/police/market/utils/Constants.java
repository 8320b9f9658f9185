package com.zenmerel.police.market.utils;

/**
 * SDK常量
 */
public class Constants {
    /**
     * SDK版本号16的十六进制形式
     */
    public static final String SDK_VERSION_CODE_HEX = Integer.toString(16, Integer.parseInt(RadixConstants.HEX_RADIX));
}
