/*
 * Returns true only for null or zero-length strings; whitespace-only strings return false.
 */
package com.cyvevio.d5.utl;

/**
 * 检验合法性的工具类
 */
public class Checking {

    /**
     * 判断该字符串是否为null或者空值
     */
    public static boolean isNullorBlank(String s) {
        if (null == s || s.length() <= 0) {
            return true;
        } else {
            return false;
        }
    }
}
