/*
 * Builds, once when the class is first initialized, the JavaScript strings a page needs to talk to
 * native code: four lifecycle snippets and one bridge script. The bridge defines an object m,
 * publishes it as window.md, and sends every API call through m.mdp. m.mdp packs the arguments
 * into a JSON string and a numeric callback id and passes them to mdDispatcher.dispatch. Native
 * code answers later by calling m.callByMDNativie with that id, and can set extra fields on m
 * through m.setmdpinfo. App and device values are written into the script text at that single
 * moment.
 */
package com.pelronor.hybird.md.engine.webview;

import android.content.Context;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.util.DeviceUtil;
import com.pelronor.hybird.md.engine.util.ModuleConfigLoader;

import org.json.JSONObject;

public class JsBridgeScripts {
    public static String extraScript;
    /**
     * Holds the full bridge source, which starts with the javascript: scheme and wraps everything
     * in a function called with window. It is set once by the static block and never rebuilt, so
     * values written into it, such as connection type or screen size, stay as they were at class
     * load.
     */
    public static String bridgeScript;
    public static String onViewCreateScript;
    public static String onViewOpenScript;
    public static String onViewCloseScript;
    public static String onViewDestroyScript;

    static {
        // 页面生命周期回调脚本
        onViewCreateScript = "if(window.onViewCreate){window.onViewCreate();}";
        // Each snippet checks that the page defined the handler before calling it, so a page that
        // defines none of them is unaffected.
        onViewOpenScript = "if(window.onViewOpen){window.onViewOpen();}";
        onViewCloseScript = "if(window.onViewClose){window.onViewClose();}";
        onViewDestroyScript = "if(window.onViewDestroy){window.onViewDestroy();}";

        // Braces often open in one append and close in a later one, so a piece cannot be moved or
        // removed on its own without breaking the whole script.
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:(function(window){");
        sb.append("var mdcallbacks = {};");
        // Callback ids start at 100 and rise by one for each registered function for the life of
        // the page: the first callback gets 100, the next 101.
        sb.append("var nextCallbackId = 100;");
        sb.append("var m = {};");
        // Accepts at most an options object and a callback. For example, m.toast({msg:'hi'}, fn)
        // on a fresh page sends p='{"msg":"hi"}' and cb=100, and stores fn under 100.
        sb.append("m.mdp = function(navObj, navMethod, args,isStr) {");
        sb.append("var l = args.length;");
        // A call with more than two arguments returns undefined and nothing is dispatched.
        sb.append("if (l > 2)return;");
        sb.append("var p = null, cb = null, callback,firstArg = null;");

        // With one argument, an object becomes the JSON parameter and a function becomes the
        // callback; anything else, such as a string, is dropped.
        sb.append("if(l == 1){firstArg = args[0];");
        sb.append("if (typeof (firstArg) == 'object') {");
        sb.append("p = JSON.stringify(firstArg);");
        sb.append("} else if(typeof (firstArg) == 'function') {");
        sb.append("cb = makeCbGuid();mdcallbacks[cb] = firstArg;};");

        // With two arguments, a non-object first argument leaves p null, and only a function
        // second argument is registered as a callback.
        sb.append("}else if(l == 2){firstArg = args[0];");
        sb.append("if (typeof (firstArg) == 'object') {p = JSON.stringify(firstArg);}");
        sb.append("callback = args[1];");
        sb.append("if (typeof (callback) == 'function') {cb = makeCbGuid();");
        sb.append("mdcallbacks[cb] = callback;}};");

        // mdDispatcher must already exist as a global on the page. p and cb may both be null; for
        // example, m.hideProgress() sends ('md','hideProgress',null,null).
        sb.append("var result = mdDispatcher.dispatch(navObj, navMethod, p, cb);");
        // A caller that passes isStr gets the raw dispatch result, with no JSON parsing.
        sb.append("if(isStr) return result;");
        sb.append("return parseJson(result);};");

        sb.append("function makeCbGuid() {return nextCallbackId++};");
        // Only text whose first character is '{' is parsed. '[1,2]', 'true' or '5' come back
        // unchanged as strings, and null or empty values are returned as they are.
        sb.append("function parseJson(ret){");
        sb.append("if (ret && (ret.indexOf('{') == 0)) {return JSON.parse(ret);};");

        sb.append("return ret;};");
        // Unknown ids are ignored. The entry is not deleted after use, so the same id can deliver
        // more than once.
        sb.append("m.callByMDNativie = function(guid, ret, err) {");
        sb.append("var callback = mdcallbacks[guid];");
        sb.append("if (callback) {callback(parseJson(ret), parseJson(err));}};");

        // Lets native code add or replace any property on m, parsing it as JSON when it starts
        // with '{'.
        sb.append("m.setmdpinfo = function(property, ret) {");
        sb.append("m[property] = parseJson(ret);};");

        // MDApplication must already hold a context when this class is first used, because the
        // config and device values are read here, only once.
        Context context = MDApplication.getContext();
        ConfigInfo config = ModuleConfigLoader.getConfig(context);

        // JSONObject.quote produces an escaped, double-quoted string literal. String.valueOf turns
        // null into the text "null", so a missing id becomes the string "null", not JavaScript
        // null.
        sb.append("m.appId=").append(JSONObject.quote(String.valueOf(config.appInfo.id))).append(";");
        sb.append("m.appName=").append(JSONObject.quote(String.valueOf(config.appInfo.appName))).append(";");
        sb.append("m.appVersion=").append(JSONObject.quote(String.valueOf(config.appInfo.version))).append(";");
        sb.append("m.systemType='").append("android").append("';");
        sb.append("m.systemVersion='")
                .append(DeviceUtil.getSystemVersion())
                .append("';");
        sb.append("m.engineVersion='").append("2.0.9_20170120_01").append("';");
        sb.append("m.deviceId='").append(DeviceUtil.getUuid(context)).append("';");
        sb.append("m.deviceModel=").append(JSONObject.quote(String.valueOf(DeviceUtil.getDeviceModel()))).append(";");
        sb.append("m.operator=").append(JSONObject.quote(String.valueOf(DeviceUtil.getSimOperatorName(context)))).append(";");
        sb.append("m.connectionType='").append(DeviceUtil.getNetworkType(context)).append("';");
        sb.append("m.screenWidth=")
                .append(DeviceUtil.getScreenWidth(context))
                .append(";");
        sb.append("m.screenHeight=")
                .append(DeviceUtil.getScreenHeight(context))
                .append(";");
        // Status bar and navigation bar heights are the fixed values 20 and 50 on every device.
        sb.append("m.statusBarHeight=")
                .append(20)
                .append(";");
        sb.append("m.navBarHeight=")
                .append(50)
                .append(";");
        // The appearance value is appended with no quotes, so it enters the script as a JavaScript
        // expression, for example a number literal.
        sb.append("m.statusBarAppearance=")
                .append(config.appSetting.statusBarAppearance)
                .append(";");


        // Each wrapper forwards its own arguments object under navObj 'md' and its own method
        // name, so m.openWin(opts, fn) dispatches ('md','openWin',...).
        sb.append("m.openWin=function(){return m.mdp('md','openWin',arguments)};");
        sb.append("m.closeWin=function(){return m.mdp('md','closeWin',arguments)};");
        sb.append("m.closeToWin=function(){return m.mdp('md','closeToWin',arguments)};");
        sb.append("m.setWinAttr=function(){return m.mdp('md','setWinAttr',arguments)};");
        sb.append("m.addEventListener=function(){return m.mdp('md','addEventListener',arguments)};");
        sb.append("m.sendEvent=function(){return m.mdp('md','sendEvent',arguments)};");
        sb.append("m.removeEventListener=function(){return m.mdp('md','removeEventListener',arguments)};");
        sb.append("m.getEventList=function(){return m.mdp('md','getEventList',arguments)};");
        sb.append("m.openFrame=function(){return m.mdp('md','openFrame',arguments)};");
        sb.append("m.toast=function(){return m.mdp('md','toast',arguments)};");
        sb.append("m.bringFrameToFront=function(){return m.mdp('md','bringFrameToFront',arguments)};");
        sb.append("m.sendFrameToBack=function(){return m.mdp('md','sendFrameToBack',arguments)};");
        sb.append("m.closeFrame=function(){return m.mdp('md','closeFrame',arguments)};");
        sb.append("m.setFrameAttr=function(){return m.mdp('md','setFrameAttr',arguments)};");
        sb.append("m.doFrameAnimation=function(){return m.mdp('md','doFrameAnimation',arguments)};");
        sb.append("m.openFrameGroup=function(){return m.mdp('md','openFrameGroup',arguments)};");
        sb.append("m.closeFrameGroup=function(){return m.mdp('md','closeFrameGroup',arguments)};");
        sb.append("m.setFrameGroupAttr=function(){return m.mdp('md','setFrameGroupAttr',arguments)};");
        sb.append("m.setFrameGroupIndex=function(){return m.mdp('md','setFrameGroupIndex',arguments)};");
        sb.append("m.alert=function(){return m.mdp('md','alert',arguments)};");
        sb.append("m.confirm=function(){return m.mdp('md','confirm',arguments)};");
        sb.append("m.prompt=function(){return m.mdp('md','prompt',arguments)};");
        sb.append("m.actionSheet=function(){return m.mdp('md','actionSheet',arguments)};");
        sb.append("m.showProgress=function(){return m.mdp('md','showProgress',arguments)};");
        sb.append("m.hideProgress=function(){return m.mdp('md','hideProgress',arguments)};");
        sb.append("m.openPicker=function(){return m.mdp('md','openPicker',arguments)};");
        sb.append("m.ajax=function(){return m.mdp('md','ajax',arguments)};");
        sb.append("m.cancelAjax=function(){return m.mdp('md','cancelAjax',arguments)};");
        sb.append("m.download=function(){return m.mdp('md','download',arguments)};");
        sb.append("m.cancelDownload=function(){return m.mdp('md','cancelDownload',arguments)};");
        sb.append("m.removeLaunchView=function(){return m.mdp('md','removeLaunchView',arguments)};");
        sb.append("m.execScript=function(){return m.mdp('md','execScript',arguments)};");
        sb.append("m.sendLocalNotification=function(){return m.mdp('md','sendLocalNotification',arguments)};");
        sb.append("m.cancelLocalNotification=function(){return m.mdp('md','cancelLocalNotification',arguments)};");
        sb.append("m.setPrefs=function(){return m.mdp('md','setPrefs',arguments)};");
        // getPrefs alone passes isStr true, so a stored value that begins with '{' is still
        // returned as a string.
        sb.append("m.getPrefs=function(){return m.mdp('md','getPrefs',arguments,true)};");
        sb.append("m.removePrefs=function(){return m.mdp('md','removePrefs',arguments)};");
        sb.append("m.openDatabase=function(){return m.mdp('md','openDatabase',arguments)};");
        sb.append("m.closeDatabase=function(){return m.mdp('md','closeDatabase',arguments)};");
        sb.append("m.executeSql=function(){return m.mdp('md','executeSql',arguments)};");
        sb.append("m.transaction=function(){return m.mdp('md','transaction',arguments)};");
        sb.append("m.selectSql=function(){return m.mdp('md','selectSql',arguments)};");
        sb.append("m.startLocation=function(){return m.mdp('md','startLocation',arguments)};");
        sb.append("m.stopLocation=function(){return m.mdp('md','stopLocation',arguments)};");
        sb.append("m.getAddress=function(){return m.mdp('md','getAddress',arguments)};");
        sb.append("m.call=function(){return m.mdp('md','call',arguments)};");
        sb.append("m.sms=function(){return m.mdp('md','sms',arguments)};");
        sb.append("m.mail=function(){return m.mdp('md','mail',arguments)};");
        sb.append("m.getSchemeURLRealPath=function(){return m.mdp('md','getSchemeURLRealPath',arguments)};");
        sb.append("m.installApp=function(){return m.mdp('md','installApp',arguments)};");
        sb.append("m.openApp=function(){return m.mdp('md','openApp',arguments)},");
        sb.append("m.appIsInstalled=function(){return m.mdp('md','appIsInstalled',arguments)};");
        sb.append("m.rebootApp=function(){return m.mdp('md','rebootApp',arguments)};");
        sb.append("m.getMedia=function(){return m.mdp('md','getMedia',arguments)};");
        sb.append("m.saveMediaToAlbum=function(){return m.mdp('md','saveMediaToAlbum',arguments)};");
        sb.append("m.startRecord=function(){return m.mdp('md','startRecord',arguments)};");
        sb.append("m.stopRecord=function(){return m.mdp('md','stopRecord',arguments)};");
        sb.append("m.startPlay=function(){return m.mdp('md','startPlay',arguments)};");
        sb.append("m.setPlayMode=function(){return m.mdp('md','setPlayMode',arguments)};");
        sb.append("m.stopPlay=function(){return m.mdp('md','stopPlay',arguments)};");
        sb.append("m.openVideo=function(){return m.mdp('md','openVideo',arguments)};");

        sb.append("m.canGoBack=function(){return m.mdp('md','canGoBack',arguments)};");
        sb.append("m.goBack=function(){return m.mdp('md','goBack',arguments)};");
        sb.append("m.canGoForward=function(){return m.mdp('md','canGoForward',arguments)};");
        sb.append("m.goForward=function(){return m.mdp('md','goForward',arguments)};");
        // window.md is assigned last, so page code sees it only once every wrapper and device
        // field is in place.
        sb.append("window.md = m;})(window)");
        bridgeScript = sb.toString();
    }
}
