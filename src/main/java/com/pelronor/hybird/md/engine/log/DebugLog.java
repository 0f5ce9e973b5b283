/*
 * Thin facade whose methods all route to Log.d, so output follows the same switch as Log;
 * logMessage and print use the MDDebug tag, while the others take the caller's tag.
 */
package com.pelronor.hybird.md.engine.log;

/**
 * 调试信息日志：与 {@link Log} 同一开关（调试模式或非发布版时输出）
 */
public class DebugLog {
    private static final String TAG = "MDDebug";

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logMessage(String message) {
        d(TAG, message);
    }

    public static void logWithTag(String tag, String message) {
        d(tag, message);
    }

    public static void print(String message) {
        d(TAG, message);
    }
}
