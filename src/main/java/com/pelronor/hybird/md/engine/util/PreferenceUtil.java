/*
 * Keeps string preferences in two separate files. md_engine holds the widget version the engine
 * last recorded, and md_prefs holds page values, so a page key named wdgVersion cannot overwrite
 * the engine's value.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置：引擎记录的widget版本，以及页面通过 md.setPrefs/getPrefs/removePrefs 存取的值
 */
public class PreferenceUtil {
    private static final String ENGINE_PREFS = "md_engine";
    private static final String PAGE_PREFS = "md_prefs";
    private static final String KEY_WDG_VERSION = "wdgVersion";

    private static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void saveWdgVersion(Context context, String version) {
        getPrefs(context, ENGINE_PREFS).edit().putString(KEY_WDG_VERSION, version).commit();
    }

    public static String getWdgVersion(Context context) {
        // Returns null when the version was never saved, and SplashActivity treats that as a first
        // run.
        return getPrefs(context, ENGINE_PREFS).getString(KEY_WDG_VERSION, null);
    }

    public static void putValue(Context context, String key, String value) {
        // commit writes synchronously, so the value is stored by the time this returns.
        getPrefs(context, PAGE_PREFS).edit().putString(key, value).commit();
    }

    public static String getValue(Context context, String key) {
        // A missing page key reads as an empty string, not null.
        return getPrefs(context, PAGE_PREFS).getString(key, "");
    }

    public static void removeValue(Context context, String key) {
        getPrefs(context, PAGE_PREFS).edit().remove(key).commit();
    }
}
