/*
 * Static helpers that read network, device and app details from system services, the package
 * manager and display metrics. Only two values are kept between calls: the fallback device id,
 * stored in the md_device preferences, and the pixel size of 20dp, cached in a static field.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备与应用信息
 */
public class DeviceUtil {

    /**
     * -1 marks a value not yet computed; any real result is zero or more.
     */
    private static int cachedDp20Px = -1;

    /**
     * 当前网络类型：none、wifi、2g、3g、4g 或 unknown
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, or one that is not connected, the result is none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Only the mobile subtypes listed here map to a generation. Other subtypes, and
            // network types other than Wi-Fi and mobile, fall through to TYPE_UNKNOWN.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
            }
        }
        return EngineConstants.TYPE_UNKNOWN;
    }

    /**
     * 设备标识：ANDROID_ID；取不到时使用首次生成并保存的UUID
     */
    public static String getUuid(Context context) {
        String uuid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // This fallback runs only when ANDROID_ID is null. A random UUID is generated once, saved
        // with a synchronous commit and read back on later calls, so the id stays the same across
        // launches.
        if (uuid == null) {
            SharedPreferences prefs = context.getSharedPreferences("md_device", Context.MODE_PRIVATE);
            uuid = prefs.getString("uuid", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                prefs.edit().putString("uuid", uuid).commit();
            }
        }
        return uuid;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns null when the package cannot be found, so callers comparing versions must
            // allow for null.
            return null;
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimOperatorName();
    }

    /**
     * 屏幕宽度（dp，即页面的CSS像素）
     */
    public static int getScreenWidth(Context context) {
        // Width in dp: 1080 px at density 3.0 gives 1080/3+0.5, cast to 360.
        return pxToDp(context.getResources().getDisplayMetrics().widthPixels, context);
    }

    /**
     * 屏幕高度（dp，即页面的CSS像素）
     */
    public static int getScreenHeight(Context context) {
        return pxToDp(context.getResources().getDisplayMetrics().heightPixels, context);
    }

    public static int dpToPx(int dp, Context context) {
        // Adding 0.5f before the cast rounds non-negative values to nearest instead of truncating
        // them.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(int px, Context context) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 20dp（状态栏高度）对应的像素，首次计算后缓存
     */
    public static int getCachedDp20Px(Context context) {
        // Computed with the first context passed in; later calls return the cached value even if
        // the display density has changed.
        if (cachedDp20Px < 0) {
            cachedDp20Px = dpToPx(20, context);
        }
        return cachedDp20Px;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getAppIconResId(Context context) {
        return context.getApplicationInfo().icon;
    }
}
