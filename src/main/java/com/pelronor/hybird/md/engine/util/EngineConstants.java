/*
 * Holds engine-wide constants: mode and loading-style names, event and button names, orientation
 * names, action strings, animation curve names and HTTP method names. Some static fields are
 * mutable and read at runtime, such as the config-source flags that ModuleConfigLoader.getConfig
 * checks. The static block fills SYSTEM_EVENT_NAMES with the thirteen EVENT_ constants when the
 * class is first used.
 */
package com.pelronor.hybird.md.engine.util;

import java.util.ArrayList;

/**
 * 引擎相关常量值
 */

public class EngineConstants {
    public final static int MODE_DEFAULT = 1;
    public final static int MODE_ALTERNATE = 2;

    public final static String LOADING_PROGRESSBAR = "progressbar";
    public final static String LOADING_CIRCLE = "circle";

    /**
     * JPush推送事件常量
     */
    public final static String PUSH_PROVIDER_JPUSH = "jpush";
    public final static String PUSH_DATA_JPUSH = "jpushData";
    /**
     * Same string as EVENT_NOTIFY_CLICKED, so a comparison against either constant matches the
     * same event name.
     */
    public final static String PUSH_EVENT_NOTIFY_CLICKED = "notifyclicked";

    public final static String TYPE_UNKNOWN = "unknown";

    public final static String ORIENTATION_PORTRAIT = "portrait";
    public final static String ORIENTATION_PORTRAIT_UPSIDE_DOWN = "portraitUpsideDown";
    public final static String ORIENTATION_LANDSCAPE_LEFT = "landscapeLeft";
    public final static String ORIENTATION_LANDSCAPE_RIGHT = "landscapeRight";

    public final static String ACTION_SEND_LOCAL_NOTIFICATION = "com.pelronor.sendLocalNotification";

    public final static String EVENT_KEY_BACK = "keyback";
    public final static String EVENT_KEY_MENU = "keymenu";
    public final static String EVENT_OFFLINE = "offline";
    public final static String EVENT_ONLINE = "online";
    public final static String EVENT_PAUSE = "pause";
    public final static String EVENT_RESUME = "resume";
    public final static String EVENT_SCROLL_TO_TOP = "scrolltotop";
    public final static String EVENT_SCROLL_TO_BOTTOM = "scrolltobottom";
    public final static String EVENT_ON_REFRESH = "onRefresh"; // 下拉刷新
    public final static String EVENT_ON_LOAD_MORE = "onLoadMore"; // 上拉加载
    public final static String EVENT_NOTIFY_CLICKED = "notifyclicked";

    public final static String EVENT_NAV_RIGHT_CLICK = "navrightclick";
    public final static String EVENT_NAV_LEFT_CLICK = "navleftclick";

    public final static String TYPE_IMAGE = "img";
    public final static String TYPE_TEXT = "txt";

    public final static String BUTTON_BACK = "back";
    public final static String BUTTON_ADD = "add";
    public final static String BUTTON_MORE = "more";

    public final static int REQUEST_CODE = 0x00010001;

    // ////////////////////////////////////////////////////////////////////////
    // String Literal Constants
    // ////////////////////////////////////////////////////////////////////////
    public final static String ROOT_NAME = "root";
    public final static String VERSION = "2.0.9_20170120_01";

    public final static String PLATFORM_ANDROID = "android";

    /**
     * Config source switches read by ModuleConfigLoader.getConfig. USE_SDCARD_CONFIG wins when
     * both are true; with both false, config.json is read from the internal widget directory. They
     * must be set before the first successful getConfig call, because its result is then cached.
     */
    public static boolean USE_SDCARD_CONFIG = false;
    public static boolean USE_ASSETS_CONFIG = false;
    public static boolean IS_RELEASE = true;
    public static boolean ENABLE_DEBUG_MODE = false;

    public final static int DEFAULT_PAGE_LIMIT = 50;

    public final static int LOAD_MORE_THRESHOLD = 20;

    public final static int REFRESH_DISTANCE = 50;

    public final static int ANIMATION_TIMEOUT = 60;

    /**
     * Not final, so it can be replaced at runtime; holds a colour string in #rrggbb form.
     */
    public static String DEFAULT_THEME_COLOR_VALUE = "#03a9f4";

    /**
     * Filled by the static block when the class is first used. The list is public and mutable, so
     * a change made anywhere is seen by every reader.
     */
    public static ArrayList<String> SYSTEM_EVENT_NAMES = new ArrayList<String>();

    public final static String UMS_COUNT_URL = "http://203.0.113.10:9089/md_count/index.php?/ums";

    public final static String WINDOW_PARAM_KEY = "WindowParam";
    public final static String PARAM_IS_ROOT = "isroot";


    public final static String ACTION_HTML_LOADING_FINISH = "com.pelronor.html.loadingfinish";
    public final static String ACTION_SPLASH_FINISH = "com.pelronor.splashfinish";
    public final static String ACTION_MANUAL_CLOSE = "com.pelronor.manualclose";

    /**
     * Curve names that AnimationUtil.createInterpolator matches with equals. A frame animation's
     * curve must equal one of these strings exactly to select a non-linear interpolator.
     */
    public final static String EASE_IN_OUT = "easeinout";
    public final static String EASE_IN = "easein ";
    public final static String EASE_OUT = "easeout";
    public final static String EASE_LINEAR = "inear";

    // 网络请求相关
    public final static String HTTP_METHOD_GET = "get";
    public final static String HTTP_METHOD_POST = "post";

    public final static int LOAD_STATE_IDLE = 0;

    static {
        // Adds the event names in declaration order. notifyclicked appears once, through
        // EVENT_NOTIFY_CLICKED.
        SYSTEM_EVENT_NAMES.add(EngineConstants.EVENT_KEY_BACK);
        SYSTEM_EVENT_NAMES.add(EngineConstants.EVENT_KEY_MENU);
        SYSTEM_EVENT_NAMES.add(EngineConstants.EVENT_OFFLINE);
        SYSTEM_EVENT_NAMES.add(EngineConstants.EVENT_ONLINE);
        SYSTEM_EVENT_NAMES.add(EngineConstants.EVENT_PAUSE);
        SYSTEM_EVENT_NAMES.add(EngineConstants.EVENT_RESUME);
        SYSTEM_EVENT_NAMES.add(EngineConstants.EVENT_SCROLL_TO_TOP);
        SYSTEM_EVENT_NAMES.add(EngineConstants.EVENT_SCROLL_TO_BOTTOM);
        SYSTEM_EVENT_NAMES.add(EngineConstants.EVENT_ON_REFRESH);
        SYSTEM_EVENT_NAMES.add(EngineConstants.EVENT_ON_LOAD_MORE);
        SYSTEM_EVENT_NAMES.add(EngineConstants.EVENT_NOTIFY_CLICKED);
        SYSTEM_EVENT_NAMES.add(EngineConstants.EVENT_NAV_RIGHT_CLICK);
        SYSTEM_EVENT_NAMES.add(EngineConstants.EVENT_NAV_LEFT_CLICK);
    }

}
