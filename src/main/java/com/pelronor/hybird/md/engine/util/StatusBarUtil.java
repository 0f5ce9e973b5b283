/*
 * Makes the status bar translucent on API 19 and above so the page draws beneath it; older
 * versions are left unchanged.
 */
package com.pelronor.hybird.md.engine.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * 状态栏设置
 */
public class StatusBarUtil {

    /**
     * KitKat及以上使用透明状态栏，页面（导航栏）延伸到状态栏下
     */
    public static void applyStatusBarAppearance(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
