/*
 * Collects page-session, event and startup-device analytics in static state and sends each one as
 * a form POST through the shared RequestQueue. While url is null, post drops every report, so init
 * must run first. onResume and onPause bracket a page. onResume first closes any page still open,
 * then keeps the session id only if the last page ended at most 30 seconds earlier; otherwise it
 * draws a new UUID. endPage reports the page's start, end and duration and clears currentPage.
 * Every report carries appkey, deviceid and the current session_id from baseParams. Responses are
 * ignored, and errors are only logged in debug mode.
 */
package com.pelronor.hybird.md.engine.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.log.Log;
import com.pelronor.hybird.md.engine.net.HttpRequest;
import com.pelronor.hybird.md.engine.net.HttpResponse;
import com.pelronor.hybird.md.engine.net.RequestError;
import com.pelronor.hybird.md.engine.net.RequestErrorCallback;
import com.pelronor.hybird.md.engine.net.RequestParams;
import com.pelronor.hybird.md.engine.net.RequestQueue;
import com.pelronor.hybird.md.engine.net.ResponseCallback;
import com.pelronor.hybird.md.engine.util.DeviceUtil;
import com.pelronor.hybird.md.engine.util.EngineConstants;

import java.util.UUID;

/**
 * 统计：页面会话（onResume 开始、onPause 结束并上报页面、起止时间和时长）、事件和启动时的设备信息，
 * 都以表单 POST 到统计服务器（/postActivityLog、/postEvent、/postClientData），错误忽略。
 * 统计服务器地址取 manifest 的 meta-data MD_COUNT_URL，没有时用传入的地址。
 */
public class Analytics {
    /**
     * Manifest meta-data key read by countUrl; a non-empty value overrides the address passed to
     * init.
     */
    private static final String COUNT_URL_KEY = "MD_COUNT_URL";
    /** 暂停后在此时间内恢复则沿用同一会话 */
    private static final long SESSION_CONTINUE_MILLIS = 30000;

    /**
     * One shared listener serves as both the success and the error callback for every request, so
     * nothing is kept per request.
     */
    private static final QuietListener QUIET = new QuietListener();

    private static String url;
    private static String appKey;
    private static boolean debug;
    /**
     * Fallback page name set by bindActivity; onResume uses it when pageName is null.
     */
    private static String activityName;

    /**
     * Null until the first onResume, so reports sent before then carry a null session_id.
     */
    private static String sessionId;
    private static String currentPage;
    private static long pageStart;
    /**
     * End time of the last closed page, compared against SESSION_CONTINUE_MILLIS: a pause at
     * 100000 and a resume at 125000 give a gap of 25000, which is at most 30000, so the session id
     * is kept.
     */
    private static long lastPauseTime;

    /**
     * 统计服务器地址：manifest 中 meta-data MD_COUNT_URL 的值，没有时为 fallback
     */
    public static String countUrl(Context context, String fallback) {
        // Any failure falls through to fallback, including an application with no meta-data at
        // all, where metaData is null.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String value = appInfo.metaData.getString(COUNT_URL_KEY);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Exception e) {
            // 读取失败时使用默认值
        }
        return fallback;
    }

    public static void init(Context context, String url, String appKey) {
        // The manifest value wins over the url passed in here.
        Analytics.url = countUrl(context, url);
        Analytics.appKey = appKey;
    }

    public static void setDebug(boolean debug) {
        Analytics.debug = debug;
    }

    /**
     * 记下宿主Activity，页面名为空时以它的类名作页面名
     */
    public static void bindActivity(Activity activity) {
        activityName = activity.getClass().getName();
    }

    /**
     * 上报启动的Activity和设备信息
     */
    public static void trackActivity(Activity activity) {
        Context context = activity.getApplicationContext();
        RequestParams params = baseParams(context);
        params.addValue("activity", activity.getClass().getName());
        params.addValue("platform", EngineConstants.PLATFORM_ANDROID);
        params.addValue("os_version", DeviceUtil.getSystemVersion());
        params.addValue("devicename", DeviceUtil.getDeviceModel());
        params.addValue("package", context.getPackageName());
        params.addValue("version", DeviceUtil.getVersionName(context));
        post(context, "/postClientData", params);
    }

    public static void logEvent(Context context, String event) {
        RequestParams params = baseParams(context);
        params.addValue("event", event);
        params.addValue("page", currentPage);
        // Wall-clock millis; the session_id from baseParams ties the event to the current page
        // session.
        params.addValue("time", String.valueOf(System.currentTimeMillis()));
        post(context, "/postEvent", params);
    }

    /**
     * 页面开始：暂停不久后恢复时沿用原会话，否则开始新会话；上一个未结束的页面先结束
     */
    public static void onResume(Context context, String pageName) {
        long now = System.currentTimeMillis();
        // A second onResume without an onPause reports the previous page as ending now, so at most
        // one page is open at a time.
        if (currentPage != null) {
            endPage(context, now);
        }
        // The test is a strict ">", so a gap of exactly 30000 ms still continues the session;
        // lastPauseTime starts at 0, so a first resume always gets a new id.
        if (sessionId == null || now - lastPauseTime > SESSION_CONTINUE_MILLIS) {
            sessionId = UUID.randomUUID().toString();
        }
        currentPage = pageName != null ? pageName : activityName;
        pageStart = now;
    }

    public static void onPause(Context context) {
        if (currentPage != null) {
            endPage(context, System.currentTimeMillis());
        }
    }

    private static void endPage(Context context, long end) {
        RequestParams params = baseParams(context);
        params.addValue("page", currentPage);
        params.addValue("start", String.valueOf(pageStart));
        params.addValue("end", String.valueOf(end));
        params.addValue("duration", String.valueOf(end - pageStart));
        // Cleared before posting, so a later onPause with no onResume in between sends nothing.
        currentPage = null;
        lastPauseTime = end;
        post(context, "/postActivityLog", params);
    }

    private static RequestParams baseParams(Context context) {
        RequestParams params = new RequestParams();
        params.addValue("appkey", appKey);
        params.addValue("deviceid", DeviceUtil.getUuid(context));
        params.addValue("session_id", sessionId);
        return params;
    }

    private static void post(Context context, String path, RequestParams params) {
        // Reports made before init, or with no address from either source, are dropped silently.
        if (url == null) {
            return;
        }
        if (debug) {
            Log.d("Analytics " + path + " " + params.getParams());
        }
        RequestQueue.getInstance(context).addPostRequest(new HttpRequest(url + path, params, QUIET, QUIET));
    }

    private static class QuietListener implements ResponseCallback<HttpResponse>, RequestErrorCallback {
        @Override
        public void onResponse(HttpResponse response) {
        }

        @Override
        public void onErrorResponse(RequestError error) {
            // Failures are only visible when debug is set through setDebug.
            if (debug) {
                Log.d("Analytics " + error.getMessage());
            }
        }
    }
}
