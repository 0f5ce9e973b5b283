/*
 * Engine logging that writes to logcat only when the debug flag is on or the build is not a
 * release; d, debug and print share one debug-level path, and info logs at info level under the
 * same check.
 */
package com.pelronor.hybird.md.engine.log;

import com.pelronor.hybird.md.engine.util.EngineConstants;

/**
 * 引擎日志：调试模式或非发布版时输出
 */
public class Log {
    private static final String TAG = "MDEngine";

    private static boolean isEnabled() {
        // Either condition is enough: a release build still logs once DebugLogger.enabled is set.
        return DebugLogger.enabled || !EngineConstants.IS_RELEASE;
    }

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        if (isEnabled()) {
            // String.valueOf turns a null message into the text null instead of failing.
            android.util.Log.d(tag, String.valueOf(message));
        }
    }

    public static void debug(String message) {
        d(TAG, message);
    }

    public static void info(String message) {
        if (isEnabled()) {
            android.util.Log.i(TAG, String.valueOf(message));
        }
    }

    public static void print(String message) {
        d(TAG, message);
    }
}
