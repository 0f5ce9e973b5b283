/*
 * Null-or-zero-length check; a string of spaces counts as non-empty.
 */
package com.pelronor.hybird.md.engine.util;

/**
 * 字符串工具
 */
public class MDTextUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
