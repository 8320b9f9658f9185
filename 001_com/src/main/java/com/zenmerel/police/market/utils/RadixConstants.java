/*
 * Holds the hexadecimal radix 16 as a string constant.
 */
package com.zenmerel.police.market.utils;

/**
 * 进制常量
 */
public class RadixConstants {
    public static final String HEX_RADIX = String.valueOf(16);
}
