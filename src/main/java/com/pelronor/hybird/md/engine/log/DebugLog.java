package com.pelronor.hybird.md.engine.log;

import com.pelronor.hybird.md.engine.util.EngineConstants;

/**
 * 调试信息日志：调试模式或非发布版时输出
 */
public class DebugLog {
    private static final String TAG = "MDDebug";

    private static boolean isEnabled() {
        return DebugLogger.enabled || !EngineConstants.IS_RELEASE;
    }

    public static void d(String tag, String message) {
        if (isEnabled()) {
            android.util.Log.d(tag, String.valueOf(message));
        }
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
