/*
 * Writes page console messages to logcat under one tag, log at info level and print at debug
 * level, both gated by the public enabled flag.
 */
package com.pelronor.hybird.md.engine.log;

/**
 * 页面控制台及引擎提示信息的日志，发布版关闭
 */
public class ConsoleLogger {
    private static final String TAG = "MDConsole";

    public static boolean enabled = true;

    public static void log(String message) {
        if (enabled) {
            android.util.Log.i(TAG, String.valueOf(message));
        }
    }

    public static void print(String message) {
        if (enabled) {
            android.util.Log.d(TAG, String.valueOf(message));
        }
    }
}
