/*
 * Implements the page-facing "md" module. Each public method takes the page's JSON parameter text
 * and a callback id. Most methods parse the text leniently, so empty or malformed text becomes an
 * empty object or an entity of defaults. They then delegate to the calling page's window
 * (getWindow2), the WindowNavigator of the hosting MDActivity, dialog helpers, preferences,
 * DatabaseManager, the RequestQueue, LocationManager or system intents. Answers go back through
 * excuteCallback, mostly via answerPage as {key: value} with an optional error {"msg": ...}. The
 * bridge keeps state between calls: the open progress dialog, in-flight ajax and download requests
 * keyed by tag and url, the location listener, the pending media callback, and the recorder and
 * player.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.database.DatabaseManager;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.FrameAnimation;
import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.entity.UIActionSheetParam;
import com.pelronor.hybird.md.engine.entity.UIAlertParam;
import com.pelronor.hybird.md.engine.entity.UIDatePickerParam;
import com.pelronor.hybird.md.engine.entity.UIPromptParam;
import com.pelronor.hybird.md.engine.entity.UIToastParam;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.net.DownloadRequest;
import com.pelronor.hybird.md.engine.net.HttpRequest;
import com.pelronor.hybird.md.engine.net.RequestQueue;
import com.pelronor.hybird.md.engine.notification.NotificationHelper;
import com.pelronor.hybird.md.engine.pager.DialogHelper;
import com.pelronor.hybird.md.engine.pager.ToastHelper;
import com.pelronor.hybird.md.engine.util.EngineConstants;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDHttpUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.PathUtil;
import com.pelronor.hybird.md.engine.util.PreferenceUtil;
import com.pelronor.hybird.md.engine.util.StorageUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.hybird.md.engine.window.WindowFragment2;
import com.pelronor.hybird.md.engine.window.WindowNavigator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 内置的js-native桥接模块，模块名 md：页面的 md.X(params, callback) 调用本类的 X(String params, String callbackId)。
 * 返回 String 的方法同步应答，其余方法在UI线程中执行并通过回调应答。
 */
public class JSBridge extends MDModule {

    /**
     * Parameters of the last actionSheet call; after that call buttons is never null.
     */
    UIActionSheetParam actionSheet;

    /**
     * Dialog returned by the last actionSheet call; a new call replaces it.
     */
    Dialog dialog;

    public JSBridge(Context context, MDWebview webview) {
        super(context, webview);
        setModuleName("md");
    }

    // ---------------- 窗口、frame、事件、历史、对话框、存储 ----------------

    /** showProgress 显示中的进度框 */
    private ProgressDialog progressDialog;

    /**
     * 页面参数的JSON对象；参数为空或不是JSON对象时为空对象
     */
    private static JSONObject parsePageParams(String params) {
        if (!MDTextUtil.isEmpty(params)) {
            try {
                // Malformed JSON is only logged; the caller still gets an empty object, so every
                // optString on it reads "".
                return new JSONObject(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * 页面参数按 JSON 读成实体；参数为空或不是JSON对象时为各字段的默认值
     */
    private static <T> T parsePageParams(String params, Class<T> type) {
        // Round-trips through JSONObject so bad input yields an entity with no fields set from the
        // page instead of an exception; for example "" becomes "{}".
        return MDGsonUtil.getInstance().fromJson(parsePageParams(params).toString(), type);
    }

    /**
     * 回调页面：data 为 {key: value}，errorMsg 不为空时 error 为 {"msg": errorMsg}
     */
    private void answerPage(String callbackId, String key, Object value, String errorMsg) {
        JSONObject data = new JSONObject();
        JSONObject error = null;
        try {
            // JSONObject.put removes the key when value is null, so a null value produces {} as
            // data.
            data.put(key, value);
            if (errorMsg != null) {
                error = new JSONObject();
                error.put("msg", errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // error stays null when errorMsg is null, so success and failure differ only in this last
        // argument.
        excuteCallback(callbackId, data.toString(), error == null ? null : error.toString());
    }

    /**
     * url 相对调用页面解析为 realUrl，页面的 pageParam 对象转为 mdpageParams（JSON文本）
     */
    private void resolvePageUrl(WindowParam param, JSONObject json) {
        // Relative urls are resolved against the calling page's url, so paths in openWin and
        // openFrame work like links from that page.
        param.realUrl = PathUtil.resolvePath(param.url, mdWebview.getUrl());
        JSONObject pageParam = json.optJSONObject("pageParam");
        if (pageParam != null) {
            // Only an object-valued pageParam is copied as JSON text; any other value leaves
            // mdpageParams as Gson read it.
            param.mdpageParams = pageParam.toString();
        }
    }

    private WindowNavigator winNavigator() {
        // Throws ClassCastException when the bridge's context is not an MDActivity; closeWin,
        // sendEvent and getEventList all go through this.
        return ((MDActivity) mContext).getNavigator();
    }

    /**
     * 打开窗口 {name, url, pageParam, animation, navigationBar, ...}
     */
    public void openWin(String params, String callbackId) {
        JSONObject json = parsePageParams(params);
        // The text is parsed once and the JSONObject is reused, because resolvePageUrl needs the
        // raw pageParam object that the entity does not keep.
        WindowParam param = MDGsonUtil.getInstance().fromJson(json.toString(), WindowParam.class);
        resolvePageUrl(param, json);
        mdWebview.getWindow2().openWithAnimation(param);
    }

    /**
     * 关闭窗口 {name, animation}；name 为空时关闭本窗口，root 窗口不关闭，未知窗口和不在最上层的窗口不处理
     */
    public void closeWin(String params, String callbackId) {
        WindowParam param = parsePageParams(params, WindowParam.class);
        WindowFragment2 window;
        if (MDTextUtil.isEmpty(param.name)) {
            // With no name, the caller's own window is used and its tag is written back into
            // param.name, so closeWindowByParam always sees a concrete name.
            window = mdWebview.getWindow2();
            param.name = window.getTag();
        } else {
            window = winNavigator().findWindow(param.name);
        }
        // Reference comparison with the navigator's top window: an unknown name (findWindow
        // returns null) or a window covered by another does nothing.
        if (window != null && window == winNavigator().getTopWindow()) {
            window.closeWindowByParam(param);
        }
    }

    /**
     * 关闭到指定窗口 {name, animation}
     */
    public void closeToWin(String params, String callbackId) {
        JSONObject json = parsePageParams(params);
        // A missing name reads as "" and the call is ignored.
        if (!MDTextUtil.isEmpty(json.optString("name"))) {
            mdWebview.getWindow2().closeToWindowByJson(json.toString());
        }
    }

    /**
     * 设置本窗口属性 {bounces, bgColor, vScrollBarEnabled, hScrollBarEnabled, scaleEnabled, allowEdit}
     */
    public void setWinAttr(String params, String callbackId) {
        mdWebview.getWindow2().applyParams(parsePageParams(params));
    }

    /**
     * 打开frame {name, url, pageParam, rect, frameRelation, reload, ...}
     */
    public void openFrame(String params, String callbackId) {
        JSONObject json = parsePageParams(params);
        WindowParam frame = MDGsonUtil.getInstance().fromJson(json.toString(), WindowParam.class);
        resolvePageUrl(frame, json);
        mdWebview.getWindow2().openFrame(frame);
    }

    /**
     * 关闭frame {name}
     */
    public void closeFrame(String params, String callbackId) {
        mdWebview.getWindow2().closeFrame(parsePageParams(params).optString("name"));
    }

    /**
     * 设置frame属性 {name, hidden, rect, bounces, bgColor, ...}
     */
    public void setFrameAttr(String params, String callbackId) {
        JSONObject json = parsePageParams(params);
        WindowParam frame = MDGsonUtil.getInstance().fromJson(json.toString(), WindowParam.class);
        mdWebview.getWindow2().updateFrame(frame, json);
    }

    /**
     * frame 放到最前 {name, from}：给出 from 时放在名为 from 的frame之上
     */
    public void bringFrameToFront(String params, String callbackId) {
        JSONObject json = parsePageParams(params);
        mdWebview.getWindow2().moveFrameAbove(json.optString("name"), json.optString("from"));
    }

    /**
     * frame 放到最后 {name, to}：给出 to 时放在名为 to 的frame之下
     */
    public void sendFrameToBack(String params, String callbackId) {
        JSONObject json = parsePageParams(params);
        mdWebview.getWindow2().moveFrameBelow(json.optString("name"), json.optString("to"));
    }

    /**
     * frame 动画 {name, duration, curve, repeatCount, scale:{x,y}, translation:{x,y}}，动画结束时回调
     */
    public void doFrameAnimation(String params, String callbackId) {
        FrameAnimation animation = parsePageParams(params, FrameAnimation.class);
        mdWebview.getWindow2().playFrameAnimation(animation, callbackId);
    }

    /**
     * 打开frame组 {name, rect, frameRelation, index, scrollEnabled, frames:[{name, url, pageParam, ...}]}；
     * 页面切换时回调 {"name":frame名,"index":序号}
     */
    public void openFrameGroup(String params, String callbackId) {
        JSONObject json = parsePageParams(params);
        WindowParam group = MDGsonUtil.getInstance().fromJson(json.toString(), WindowParam.class);
        JSONArray frames = json.optJSONArray("frames");
        // The Gson list and the raw array are paired by index: entry i gets its realUrl from the
        // entity and its pageParam from the raw object. If either list is missing, the group is
        // not opened at all.
        if (group.frames != null && frames != null) {
            for (int i = 0; i < group.frames.size(); i++) {
                resolvePageUrl(group.frames.get(i), frames.optJSONObject(i));
            }
            mdWebview.getWindow2().openFrameGroup(group, mdWebview.getFrameName(), callbackId);
        }
    }

    /**
     * 关闭frame组 {name}
     */
    public void closeFrameGroup(String params, String callbackId) {
        mdWebview.getWindow2().closeFrameGroup(parsePageParams(params).optString("name"));
    }

    /**
     * 设置frame组属性 {name, hidden, rect}
     */
    public void setFrameGroupAttr(String params, String callbackId) {
        mdWebview.getWindow2().updateFrameGroup(parsePageParams(params, WindowParam.class));
    }

    /**
     * 切换frame组页面 {name, index, scroll}
     */
    public void setFrameGroupIndex(String params, String callbackId) {
        mdWebview.getWindow2().setFrameGroupIndex(parsePageParams(params, WindowParam.class));
    }

    /**
     * 监听事件 {name}：事件发生时回调事件的数据
     */
    public void addEventListener(String params, String callbackId) {
        String name = parsePageParams(params).optString("name");
        if (!MDTextUtil.isEmpty(name)) {
            // Empty names are ignored, so no listener is ever registered under "".
            mdWebview.addCallback(name, callbackId);
        }
    }

    /**
     * 移除事件监听 {name}
     */
    public void removeEventListener(String params, String callbackId) {
        // Unlike addEventListener, an empty name is passed through to removeCallback.
        mdWebview.removeCallback(parsePageParams(params).optString("name"));
    }

    /**
     * 发送事件 {name, extra}：所有窗口中监听该事件的页面收到 extra
     */
    public void sendEvent(String params, String callbackId) {
        JSONObject json = parsePageParams(params);
        String name = json.optString("name");
        if (!MDTextUtil.isEmpty(name)) {
            // extra may be any JSON value and is sent as its text form. An object gives its JSON
            // text, a number such as 12 gives "12", and a missing extra gives null.
            Object extra = json.opt("extra");
            // Delivery goes through the navigator, so pages in every window receive the event, not
            // just this one.
            winNavigator().dispatchCallback(name, extra != null ? extra.toString() : null);
        }
    }

    /**
     * 窗口监听的事件名 {name}：name 为空时为本窗口，回调事件名的JSON数组
     */
    public void getEventList(String params, String callbackId) {
        String name = parsePageParams(params).optString("name");
        if (MDTextUtil.isEmpty(name)) {
            name = mdWebview.getWindow2().getTag();
        }
        // The navigator's answer is sent unchanged as the callback data.
        excuteCallback(callbackId, winNavigator().queryWindowValue(name, null), null);
    }

    /**
     * 在窗口或frame中执行脚本 {name, frameName, script}：name 为空时为本窗口，frameName 为空时为窗口主页面
     */
    public void execScript(String params, String callbackId) {
        JSONObject json = parsePageParams(params);
        mdWebview.getWindow2().evalInFrame(json.optString("name"), json.optString("frameName"),
                json.optString("script"));
    }

    /**
     * {frameName}：frameName 为空时为调用页面本身；回调 {"status":true/false}
     */
    public void canGoBack(String params, String callbackId) {
        String frameName = parsePageParams(params).optString("frameName");
        // The boolean is wrapped by answerPage, for example {"status":true}.
        answerPage(callbackId, "status", MDTextUtil.isEmpty(frameName) ? mdWebview.canGoBack()
                : mdWebview.getWindow2().canFrameGoBack(frameName), null);
    }

    /**
     * {frameName}：frameName 为空时为调用页面本身
     */
    public void goBack(String params, String callbackId) {
        String frameName = parsePageParams(params).optString("frameName");
        if (MDTextUtil.isEmpty(frameName)) {
            mdWebview.goBack();
        } else {
            mdWebview.getWindow2().frameGoBack(frameName);
        }
    }

    /**
     * {frameName}：frameName 为空时为调用页面本身；回调 {"status":true/false}
     */
    public void canGoForward(String params, String callbackId) {
        String frameName = parsePageParams(params).optString("frameName");
        answerPage(callbackId, "status", MDTextUtil.isEmpty(frameName) ? mdWebview.canGoForward()
                : mdWebview.getWindow2().canFrameGoForward(frameName), null);
    }

    /**
     * {frameName}：frameName 为空时为调用页面本身
     */
    public void goForward(String params, String callbackId) {
        String frameName = parsePageParams(params).optString("frameName");
        if (MDTextUtil.isEmpty(frameName)) {
            mdWebview.goForward();
        } else {
            mdWebview.getWindow2().frameGoForward(frameName);
        }
    }

    /**
     * 关闭启动页
     */
    public void removeLaunchView(String params, String callbackId) {
        // Closing is requested by broadcast, so the receiver registered for ACTION_MANUAL_CLOSE
        // does the work; the page gets no answer.
        mContext.sendBroadcast(new Intent(EngineConstants.ACTION_MANUAL_CLOSE));
    }

    /**
     * fs:// 或 wgt:// 路径的真实路径 {url}：回调路径文本
     */
    public void getSchemeURLRealPath(String params, String callbackId) {
        String url = parsePageParams(params).optString("url");
        // The resolved path itself is the callback data, not wrapped in JSON.
        excuteCallback(callbackId, MDModlueUtil.getRealFilePath(url, mContext), null);
    }

    /**
     * 提示框 {title, msg, buttons}：有回调时回调 {"buttonIndex":序号}，没有按钮时显示一个“确定”
     */
    public void alert(String params, String callbackId) {
        UIAlertParam param = parsePageParams(params, UIAlertParam.class);
        // Without a callback id nothing waits for an index, so the plain alert is shown.
        if (MDTextUtil.isEmpty(callbackId)) {
            DialogHelper.showAlert(param, mContext);
        } else {
            // A callback needs a button to fire it, so a missing or empty list gets a single "确定"
            // button, reported as buttonIndex 1.
            if (param.buttons == null || param.buttons.isEmpty()) {
                param.buttons = new ArrayList<String>();
                param.buttons.add("确定");
            }
            DialogHelper.showAlertWithCallback(param, mContext, new AlertButtonListener(this, callbackId));
        }
    }

    /**
     * 确认框 {title, msg, buttons}：回调 {"buttonIndex":序号}，默认按钮“取消”“确定”为 1、2
     */
    public void confirm(String params, String callbackId) {
        UIAlertParam param = parsePageParams(params, UIAlertParam.class);
        // confirm always takes the callback path, even when callbackId is empty.
        DialogHelper.showAlertWithCallback(param, mContext, new AlertButtonListener(this, callbackId));
    }

    /**
     * 输入框 {title, msg, type, buttons}：回调 {"buttonIndex":序号,"text":输入的文字}
     */
    public void prompt(String params, String callbackId) {
        UIPromptParam param = parsePageParams(params, UIPromptParam.class);
        // One listener instance fills both listener arguments, so the button press and the entered
        // text share the same callback id.
        PromptButtonListener listener = new PromptButtonListener(this, callbackId);
        DialogHelper.showPrompt(param, mContext, listener, listener);
    }

    /**
     * 操作菜单 {title, cancelTitle, destructiveTitle, buttons}：
     * 回调 {"buttonIndex":序号,"cancelClicked":bool,"destructiveClicked":bool}
     */
    public void actionSheet(String params, String callbackId) {
        actionSheet = parsePageParams(params, UIActionSheetParam.class);
        // Gson leaves buttons null when the page omits it, so an empty list is put in its place.
        if (actionSheet.buttons == null) {
            actionSheet.buttons = new ArrayList<String>();
        }
        dialog = DialogHelper.showActionSheet(actionSheet, mContext, new ActionSheetItemListener(this, callbackId),
                new ActionSheetClickListener(this, callbackId));
    }

    /**
     * 吐司 {msg, duration, location}
     */
    public void toast(String params, String callbackId) {
        ToastHelper.show(parsePageParams(params, UIToastParam.class));
    }

    /**
     * 显示进度框 {title, text}
     */
    public void showProgress(String params, String callbackId) {
        JSONObject json = parsePageParams(params);
        // Only one progress dialog exists at a time: a new showProgress dismisses the previous one
        // before creating its own.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogHelper.createProgressDialog(mContext);
        // Title and message are set only when non-empty; otherwise the dialog keeps what
        // createProgressDialog gave it.
        if (!MDTextUtil.isEmpty(json.optString("title"))) {
            progressDialog.setTitle(json.optString("title"));
        }
        if (!MDTextUtil.isEmpty(json.optString("text"))) {
            progressDialog.setMessage(json.optString("text"));
        }
        progressDialog.show();
    }

    /**
     * 隐藏进度框
     */
    public void hideProgress(String params, String callbackId) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the field makes repeated hideProgress calls do nothing.
            progressDialog = null;
        }
    }

    /**
     * 日期时间选择 {type: date|time|date_time, date: "yyyy-MM-dd HH:mm", title}：
     * 回调 {"year","month","day","hour","minute"}
     */
    public void openPicker(String params, String callbackId) {
        UIDatePickerParam param = parsePageParams(params, UIDatePickerParam.class);
        // All three listeners receive the same map instance and the same callback id.
        Map map = new HashMap();
        DialogHelper.showDatePicker(param, mContext, new DatePickerListener(this, map, callbackId),
                new TimePickerListener(this, map, callbackId), new DateTimePickerListener(this, map, callbackId));
    }

    /**
     * 保存偏好值 {key, value}
     */
    public void setPrefs(String params, String callbackId) {
        JSONObject json = parsePageParams(params);
        // optString stores "" for a missing value and stores non-string values as text, so 5 is
        // stored as "5".
        PreferenceUtil.putValue(mContext, json.optString("key"), json.optString("value"));
    }

    /**
     * 读取偏好值 {key}：同步返回保存的文本，没有时为空文本（md_onJsPrompt 路径对结果调用 toString）
     */
    public String getPrefs(String params, String callbackId) {
        // Answered synchronously through the return value; callbackId is not used.
        return PreferenceUtil.getValue(mContext, parsePageParams(params).optString("key"));
    }

    /**
     * 删除偏好值 {key}
     */
    public void removePrefs(String params, String callbackId) {
        PreferenceUtil.removeValue(mContext, parsePageParams(params).optString("key"));
    }

    /**
     * 打开数据库 {name, path}：path 为空时在应用目录下；回调 {"status":true/false}
     */
    public void openDatabase(String params, String callbackId) {
        try {
            answerPage(callbackId, "status",
                    DatabaseManager.getInstance().openDatabase(mContext, parsePageParams(params).toString()), null);
        } catch (Exception e) {
            // Any exception becomes {"status":false}, with the exception message as the error.
            answerPage(callbackId, "status", false, e.getMessage());
        }
    }

    /**
     * 关闭数据库 {name, path}：回调 {"status":true/false}
     */
    public void closeDatabase(String params, String callbackId) {
        JSONObject json = parsePageParams(params);
        try {
            answerPage(callbackId, "status", DatabaseManager.getInstance().closeDatabase(json.optString("name"),
                    json.optString("path"), mContext), null);
        } catch (Exception e) {
            answerPage(callbackId, "status", false, e.getMessage());
        }
    }

    /**
     * 执行SQL语句 {name, path, sql}：回调 {"status":true/false}
     */
    public void executeSql(String params, String callbackId) {
        JSONObject json = parsePageParams(params);
        try {
            answerPage(callbackId, "status", DatabaseManager.getInstance().executeSql(json.optString("name"),
                    json.optString("path"), json.optString("sql"), mContext), null);
        } catch (Exception e) {
            answerPage(callbackId, "status", false, e.getMessage());
        }
    }

    /**
     * 事务 {name, path, operation: begin|commit|rollback}：回调 {"status":true/false}
     */
    public void transaction(String params, String callbackId) {
        JSONObject json = parsePageParams(params);
        try {
            answerPage(callbackId, "status", DatabaseManager.getInstance().transaction(json.optString("name"),
                    json.optString("path"), json.optString("operation"), mContext), null);
        } catch (Exception e) {
            answerPage(callbackId, "status", false, e.getMessage());
        }
    }

    /**
     * 查询 {name, path, sql}：回调 {"status":true,"data":[{列名:值}]}，数据库未打开时 {"status":false}
     */
    public void selectSql(String params, String callbackId) {
        JSONObject json = parsePageParams(params);
        try {
            List<Map<String, Object>> rows = DatabaseManager.getInstance().querySql(json.optString("name"),
                    json.optString("path"), json.optString("sql"), mContext);
            Map<String, Object> map = new HashMap<String, Object>();
            // status is false only when querySql returns null; an empty result list still gives
            // status true and "data":[].
            map.put("status", rows != null);
            if (rows != null) {
                map.put("data", rows);
            }
            // Gson writes each row map as an object of column names to values.
            excuteCallback(callbackId, MDGsonUtil.getInstance().toJson(map), null);
        } catch (Exception e) {
            answerPage(callbackId, "status", false, e.getMessage());
        }
    }

    // ---------------- 网络请求、下载、定位 ----------------

    /** 进行中的 ajax 请求，按 tag 保存，供 cancelAjax 取消 */
    private final Map<String, HttpRequest> httpHandles = new Hashtable<String, HttpRequest>();

    /** 进行中的下载，按 url 保存，供 cancelDownload 取消 */
    final Map<String, DownloadRequest> downloadHandles = new Hashtable<String, DownloadRequest>();

    /** 当前的定位监听 */
    private LocationCallback locationCallback;

    /**
     * 网络请求：{url, method("get"/"post"), data:{values, files}, headers, tag, cache, timeout(秒), report, returnAll}
     */
    public void ajax(String params, String callbackId) {
        // Unlike the window methods, the text goes straight to Gson, without the empty-object
        // fallback.
        MDRequest request = MDGsonUtil.getInstance().fromJson(params, MDRequest.class);
        CallbackInfo info = new CallbackInfo(callbackId);
        // The success and progress callbacks share one CallbackInfo, while the error callback gets
        // its own instance with the same id.
        HttpRequest httpRequest = new HttpRequest(request.url, MDHttpUtil.buildParams(request),
                new RequestResultCallback(this, request, info),
                new ErrorResultCallback(this, new CallbackInfo(callbackId), request),
                new RequestProgressCallback(this, request, info));
        httpRequest.setCache(request.cache);
        if (request.timeout > 0) {
            // timeout is given in seconds and converted to milliseconds, so 15 becomes 15000; zero
            // or negative keeps the request's own timeout.
            httpRequest.setTimeout(request.timeout * 1000);
        }
        if (!TextUtils.isEmpty(request.tag)) {
            // Only tagged requests are tracked. A second request with the same tag replaces the
            // first in the map, so cancelAjax then reaches only the newer one.
            httpHandles.put(request.tag, httpRequest);
        }
        // Any method other than "post" (case-insensitive), including a missing one, is queued with
        // add.
        if ("post".equalsIgnoreCase(request.method)) {
            RequestQueue.getInstance(mContext).addPostRequest(httpRequest);
        } else {
            RequestQueue.getInstance(mContext).add(httpRequest);
        }
    }

    /**
     * 取消网络请求：{tag}
     */
    public void cancelAjax(String params, String callbackId) {
        String tag = MDGsonUtil.jsonToMap(params).get("tag");
        if (!TextUtils.isEmpty(tag)) {
            // remove returns the request and forgets it in one step, so a repeated cancel finds
            // nothing.
            HttpRequest request = httpHandles.remove(tag);
            if (request != null) {
                request.cancel();
            }
        }
    }

    /**
     * 请求结束后按 tag 移除
     */
    public void removeHttpHandle(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            httpHandles.remove(tag);
        }
    }

    /**
     * 下载文件：{url, savePath(fs://路径), report}
     */
    public void download(String params, String callbackId) {
        MDDownload download = MDGsonUtil.getInstance().fromJson(params, MDDownload.class);
        File saveFile = new File(MDModlueUtil.getRealFilePath(download.savePath, mContext));
        File parentFile = saveFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        CallbackInfo info = new CallbackInfo(callbackId);
        DownloadRequest request = new DownloadRequest(download.url, saveFile,
                new DownloadSuccessCallback(this, download, saveFile, info), new ErrorCallback(this, callbackId),
                new DownloadProgressCallback(this, download, new JSONObject(), saveFile, info));
        // Keyed by url: a second download of the same url replaces the first in the table, and
        // DownloadSuccessCallback removes the entry by that url when done.
        downloadHandles.put(download.url, request);
        RequestQueue.getInstance(mContext).add(request);
    }

    /**
     * 取消下载：{url}
     */
    public void cancelDownload(String params, String callbackId) {
        String url = MDGsonUtil.jsonToMap(params).get("url");
        if (!TextUtils.isEmpty(url)) {
            DownloadRequest request = downloadHandles.remove(url);
            if (request != null) {
                request.stopDownload();
                request.cancel();
            }
        }
    }

    /**
     * 开始定位：{autoStop}；每次定位应答 {longitude, latitude, timestamp}
     */
    public void startLocation(String params, String callbackId) {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Only one location listener is active: the previous one is unregistered before the new
        // one replaces it.
        if (locationCallback != null) {
            manager.removeUpdates(locationCallback);
        }
        locationCallback = new LocationCallback(this, callbackId,
                "true".equals(MDGsonUtil.jsonToMap(params).get("autoStop")));
        // Only enabled providers are asked, and of those only GPS and network; with neither
        // enabled, no update arrives.
        for (String provider : manager.getProviders(true)) {
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                // Zero minimum time and distance ask for every fix, delivered on the main looper.
                manager.requestLocationUpdates(provider, 0, 0, locationCallback, Looper.getMainLooper());
            }
        }
    }

    /**
     * 停止定位
     */
    public void stopLocation(String params, String callbackId) {
        if (locationCallback != null) {
            ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationCallback);
            locationCallback = null;
        }
    }

    /**
     * 逆地理编码：{longitude, latitude}；服务地址为 config.json 中 thirdPartySDKConfig.geocoder.url
     */
    public void getAddress(String params, String callbackId) {
        HashMap<String, String> location = MDGsonUtil.jsonToMap(params);
        // The service address comes from the geocoder entry of the third-party config. Latitude
        // comes first in the query, so latitude 39.9 and longitude 116.4 give
        // "?location=39.9,116.4&output=json".
        String url = MDGsonUtil.jsonToMap(MDModlueUtil.getThirdConfigInfo("geocoder", mContext)).get("url")
                + "?location=" + location.get("latitude") + "," + location.get("longitude") + "&output=json";
        // Sent through add; GeocodeCallback answers on success and ErrorCallback on failure.
        RequestQueue.getInstance(mContext).add(new HttpRequest(url, new GeocodeCallback(this, callbackId),
                new ErrorCallback(this, callbackId)));
    }

    // ---------------- 设备、应用、通知、多媒体 ----------------

    /** getMedia 打开相册的请求码 */
    private static final int REQUEST_MEDIA_ALBUM = 0x301;

    /** getMedia 打开相机的请求码 */
    private static final int REQUEST_MEDIA_CAMERA = 0x302;

    /** 等待 getMedia 结果的页面回调 */
    private String mediaCallbackId;

    /** 相机拍摄写入的文件 */
    private File cameraFile;

    /**
     * Set only between a successful startRecord and the following stopRecord; a failed start
     * releases it again.
     */
    private MediaRecorder mediaRecorder;

    /** 页面给出的录音路径，stopRecord 原样返回 */
    private String recordPath;

    /**
     * Taken from elapsedRealtime, so the duration is unaffected by wall-clock changes.
     */
    private long recordStartTime;

    /**
     * Player of the current startPlay; each new call replaces it, and it is nulled on completion,
     * on error or by stopPlay.
     */
    private MediaPlayer mediaPlayer;

    /** setPlayMode 设为听筒时为 true */
    private boolean earpieceMode;

    /**
     * fs:// wgt:// 或本地路径转为 file:// Uri，带协议的地址（http://、content://、file://）原样解析
     */
    private Uri toDeviceUri(String path) {
        String realPath = MDModlueUtil.getRealFilePath(path, mContext);
        if (realPath.contains("://")) {
            return Uri.parse(realPath);
        }
        return Uri.fromFile(new File(realPath));
    }

    /**
     * 拨打电话 {number}，应答 {status}
     */
    public void call(String params, String callbackId) {
        String number = parsePageParams(params).optString("number");
        // ACTION_CALL places the call directly; status true only means the activity was started.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        mContext.startActivity(intent);
        answerPage(callbackId, "status", true, null);
    }

    /**
     * 打开短信编辑 {numbers: [..], text}，应答 {status}
     */
    public void sms(String params, String callbackId) {
        JSONObject object = parsePageParams(params);
        // Numbers are joined with ';', so ["123","456"] becomes smsto:123;456.
        JSONArray numbers = object.optJSONArray("numbers");
        StringBuilder to = new StringBuilder();
        if (numbers != null) {
            for (int i = 0; i < numbers.length(); i++) {
                if (i > 0) {
                    to.append(';');
                }
                to.append(numbers.optString(i));
            }
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", to.toString(), null));
        intent.putExtra("sms_body", object.optString("text"));
        mContext.startActivity(intent);
        answerPage(callbackId, "status", true, null);
    }

    /**
     * 发送邮件 {recipients: [..], subject, body, attachments: [路径]}，应答 {status}
     */
    public void mail(String params, String callbackId) {
        JSONObject object = parsePageParams(params);
        JSONArray recipients = object.optJSONArray("recipients");
        // Missing recipients give an empty array, so the loop is skipped and recipients is never
        // read.
        String[] to = new String[recipients == null ? 0 : recipients.length()];
        for (int i = 0; i < to.length; i++) {
            to[i] = recipients.optString(i);
        }
        ArrayList<Uri> streams = new ArrayList<>();
        JSONArray attachments = object.optJSONArray("attachments");
        if (attachments != null) {
            for (int i = 0; i < attachments.length(); i++) {
                streams.add(toDeviceUri(attachments.optString(i)));
            }
        }
        // More than one attachment needs ACTION_SEND_MULTIPLE with a list extra; a single
        // attachment goes as one EXTRA_STREAM, and none adds no stream.
        Intent intent = new Intent(streams.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, object.optString("subject"));
        intent.putExtra(Intent.EXTRA_TEXT, object.optString("body"));
        if (streams.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        } else if (streams.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
        }
        mContext.startActivity(intent);
        answerPage(callbackId, "status", true, null);
    }

    /**
     * 安装apk {appUri}，应答 {status}
     */
    public void installApp(String params, String callbackId) {
        String appUri = parsePageParams(params).optString("appUri");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(toDeviceUri(appUri), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
        answerPage(callbackId, "status", true, null);
    }

    /**
     * 打开其他应用 {appBundle: 包名, appParam: {..} 作为字符串extra传入}，应答 {status}；未安装时不启动，status 为 false
     */
    public void openApp(String params, String callbackId) {
        JSONObject object = parsePageParams(params);
        // getLaunchIntentForPackage returns null when the package is absent or has no launch
        // activity; both cases are answered as status false.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(object.optString("appBundle"));
        if (intent == null) {
            answerPage(callbackId, "status", false, "app not installed");
            return;
        }
        JSONObject appParam = object.optJSONObject("appParam");
        if (appParam != null) {
            Iterator<String> keys = appParam.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every appParam value is passed as a string extra, so {"id":7} gives the extra
                // "id" = "7".
                intent.putExtra(key, appParam.optString(key));
            }
        }
        mContext.startActivity(intent);
        answerPage(callbackId, "status", true, null);
    }

    /**
     * 应用是否已安装 {appBundle: 包名}，应答 {installed}
     */
    public void appIsInstalled(String params, String callbackId) {
        String appBundle = parsePageParams(params).optString("appBundle");
        boolean installed;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and that
            // exception is the installed test.
            mContext.getPackageManager().getPackageInfo(appBundle, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        answerPage(callbackId, "installed", installed, null);
    }

    /**
     * 重启应用：清空任务栈重新打开启动页
     */
    public void rebootApp(String params, String callbackId) {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        // CLEAR_TASK together with NEW_TASK drops every activity in the task before the launch
        // activity starts again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }

    /**
     * 发送本地通知 {notify: {title, content, extra}, vibrate, sound, light}，应答 {id}
     */
    public void sendLocalNotification(String params, String callbackId) {
        int id = NotificationHelper.getInstance(mContext)
                .showNotification(TextUtils.isEmpty(params) ? "{}" : params, mContext);
        // An id of -1 from showNotification means failure and is answered as status false.
        if (id == -1) {
            answerPage(callbackId, "status", false, "invalid params");
            return;
        }
        answerPage(callbackId, "id", id, null);
    }

    /**
     * 取消本地通知 {id}，id 为 -1（或未给出）时取消全部，应答 {status}
     */
    public void cancelLocalNotification(String params, String callbackId) {
        // A missing id defaults to -1, the cancel-all case.
        int id = parsePageParams(params).optInt("id", -1);
        NotificationHelper.getInstance(mContext).cancelNotification(id);
        answerPage(callbackId, "status", true, null);
    }

    /**
     * 从相册选取或用相机拍摄 {sourceType: "album"|"camera", mediaValue: "pic"|"video"}，
     * 结果在 onActivityResult 中应答 {data: 文件路径}，取消时 data 为空串
     */
    public void getMedia(String params, String callbackId) {
        JSONObject object = parsePageParams(params);
        // Missing fields default to picture and album, and any sourceType other than "camera"
        // opens the album.
        boolean video = "video".equals(object.optString("mediaValue", "pic"));
        Intent intent;
        int requestCode;
        if ("camera".equals(object.optString("sourceType", "album"))) {
            File dir = video ? StorageUtil.getVideoDir(mContext) : StorageUtil.getPhotoDir(mContext);
            // The file name is the current millis plus .jpg or .mp4, inside the photo or video
            // directory; this path is what onActivityResult answers.
            cameraFile = new File(dir, System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
            intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write to cameraFile, which is why the camera result is
            // read from cameraFile and not from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            requestCode = REQUEST_MEDIA_CAMERA;
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, video ? "video/*" : "image/*");
            requestCode = REQUEST_MEDIA_ALBUM;
        }
        // Only one media request can be pending; a new getMedia replaces the id of an unanswered
        // one.
        mediaCallbackId = callbackId;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and results with no pending call, are ignored, so each getMedia is
        // answered at most once.
        if ((requestCode != REQUEST_MEDIA_ALBUM && requestCode != REQUEST_MEDIA_CAMERA) || mediaCallbackId == null) {
            return;
        }
        String callbackId = mediaCallbackId;
        // Cleared before answering, so a repeated result is ignored.
        mediaCallbackId = null;
        // Stays "" on cancel or failure, giving {"data":""}.
        String path = "";
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_MEDIA_CAMERA) {
                path = cameraFile.getAbsolutePath();
            } else if (data != null && data.getData() != null) {
                path = getMediaPath(data.getData());
            }
        }
        // getMediaPath returns null when the query yields no row, and that case is also answered
        // as "".
        answerPage(callbackId, "data", path == null ? "" : path, null);
    }

    /**
     * 选取结果的真实路径：file:// 取路径，content:// 查 MediaStore 的 DATA 列
     */
    private String getMediaPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = mContext.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 把图片或视频复制到系统相册目录并通知媒体库 {path}，应答 {status}
     */
    public void saveMediaToAlbum(String params, String callbackId) {
        String path = parsePageParams(params).optString("path");
        // A null stream from getPathStream is treated as a missing file.
        InputStream in = MDModlueUtil.getPathStream(path, mContext);
        if (in == null) {
            answerPage(callbackId, "status", false, "file not found");
            return;
        }
        File albumDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        albumDir.mkdirs();
        // The copy keeps the source file's name, so a file of the same name in Pictures is
        // overwritten.
        File target = new File(albumDir, new File(MDModlueUtil.getRealFilePath(path, mContext)).getName());
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            answerPage(callbackId, "status", false, e.getMessage());
            return;
        } finally {
            // Runs on both success and failure; a failure while closing is only logged.
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The scan broadcast makes the new file appear in the media library.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        answerPage(callbackId, "status", true, null);
    }

    /**
     * 开始录音到 {path}（fs:// 路径，AMR 编码的 3GP），应答 {status}
     */
    public void startRecord(String params, String callbackId) {
        String path = parsePageParams(params).optString("path");
        File file = new File(MDModlueUtil.getRealFilePath(path, mContext));
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        // Any earlier recorder is released first, so only one recording runs.
        releaseRecorder();
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the half-set recorder is released, so a later stopRecord answers "not
            // recording".
            releaseRecorder();
            answerPage(callbackId, "status", false, e.getMessage());
            return;
        }
        // The page's own path, not the resolved one, is kept for stopRecord's answer.
        recordPath = path;
        recordStartTime = SystemClock.elapsedRealtime();
        answerPage(callbackId, "status", true, null);
    }

    /**
     * 停止录音，应答 {path: 页面给出的路径, duration: 秒}
     */
    public void stopRecord(String params, String callbackId) {
        if (mediaRecorder == null) {
            answerPage(callbackId, "status", false, "not recording");
            return;
        }
        // Seconds are rounded to the nearest whole number, so 2600 ms gives 3 and 2400 ms gives 2;
        // the time is taken before stop.
        long duration = Math.round((SystemClock.elapsedRealtime() - recordStartTime) / 1000.0);
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 开始后立即停止时没有数据，stop 会抛出异常
            e.printStackTrace();
        }
        releaseRecorder();
        JSONObject data = new JSONObject();
        try {
            data.put("path", recordPath);
            data.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Answered through excuteCallback directly because the data has two keys.
        excuteCallback(callbackId, data.toString(), null);
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * 播放音频 {path}，播放结束时应答 {status: true}，出错时 {status: false}
     */
    public void startPlay(String params, final String callbackId) {
        String path = parsePageParams(params).optString("path");
        // Only one player at a time; any earlier one is released first.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        // The stream type comes from setPlayMode and is set before preparation, so a mode change
        // affects only later startPlay calls.
        mediaPlayer.setAudioStreamType(earpieceMode ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts once the asynchronous preparation finishes.
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The identity check keeps a late callback from an older player from releasing the
                // current one; the page is answered either way.
                if (mp == mediaPlayer) {
                    releasePlayer();
                }
                answerPage(callbackId, "status", true, null);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    releasePlayer();
                }
                answerPage(callbackId, "status", false, "play error " + what);
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(MDModlueUtil.getRealFilePath(path, mContext));
            // prepareAsync returns at once; the outcome arrives through the listeners above.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            answerPage(callbackId, "status", false, e.getMessage());
        }
    }

    /**
     * 播放模式 {playMode: "speaker"|"earpiece"}，应答 {status}
     */
    public void setPlayMode(String params, String callbackId) {
        // Any value other than "earpiece", including a missing one, selects the speaker.
        earpieceMode = "earpiece".equals(parsePageParams(params).optString("playMode", "speaker"));
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Earpiece mode sets the communication audio mode and turns the speakerphone off; speaker
        // mode restores normal mode with the speakerphone on.
        audioManager.setMode(earpieceMode ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(!earpieceMode);
        answerPage(callbackId, "status", true, null);
    }

    /**
     * 停止播放，应答 {status}
     */
    public void stopPlay(String params, String callbackId) {
        // Stopping is done by releasing the player, and only this call's callback is answered.
        releasePlayer();
        answerPage(callbackId, "status", true, null);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 用系统播放器打开视频 {url}，应答 {status}
     */
    public void openVideo(String params, String callbackId) {
        String url = parsePageParams(params).optString("url");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(toDeviceUri(url), "video/*");
        mContext.startActivity(intent);
        answerPage(callbackId, "status", true, null);
    }
}
