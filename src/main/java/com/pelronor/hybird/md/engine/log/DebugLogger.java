/*
 * Holds the single mutable flag that Log reads to turn output on.
 */
package com.pelronor.hybird.md.engine.log;

/**
 * 调试日志开关（config.json 的 debugMode，仅非发布版可打开）
 */
public class DebugLogger {
    public static boolean enabled = false;
}
