/*
 * Handles WebView chrome callbacks for the engine. Outside release builds, console messages become
 * engine log lines. prompt() calls whose text starts with a fixed prefix become native module
 * calls instead of dialogs. The JSON after the prefix names the module, method, parameter and
 * callback; the MDWebview's module manager finds and invokes the method, and a String return value
 * is handed back as the prompt's answer.
 */
package com.pelronor.hybird.md.engine.webview;

import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.log.ConsoleLogger;
import com.pelronor.hybird.md.engine.util.EngineConstants;
import com.pelronor.hybird.md.engine.util.PathUtil;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class MDWebChromeClient extends WebChromeClient {
    /**
     * Marks prompt messages meant for the bridge; the text after it must be a JSON object.
     */
    public static final String PROMPT_PREFIX = "md_onJsPrompt";

    public MDWebChromeClient() {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Release builds skip logging, but the method still returns true, so the WebView treats
        // the message as handled either way.
        if (!EngineConstants.IS_RELEASE) {
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("message:").append(consoleMessage.message());
            messageBuilder.append(",lineNumber:").append(consoleMessage.lineNumber());
            messageBuilder.append(",sourceId:");
            String sourceIdStr = consoleMessage.sourceId();
            // A sourceId made of the base prefix followed by page/index.html is logged as
            // page/index.html. Other ids, including null, are logged unchanged.
            if (!TextUtils.isEmpty(sourceIdStr) && sourceIdStr.startsWith(PathUtil.BASE_URL_PREFIX)) {
                messageBuilder.append(sourceIdStr.substring(PathUtil.BASE_URL_PREFIX.length()));
            } else {
                messageBuilder.append(sourceIdStr);
            }
            messageBuilder.append(",Level:").append(consoleMessage.messageLevel().toString());
            ConsoleLogger.log(messageBuilder.toString());
        }
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // All three conditions must hold; any other prompt gets the default WebView handling.
        if (!TextUtils.isEmpty(message) && message.startsWith(PROMPT_PREFIX) && view instanceof MDWebview) {
            return handleJsPrompt(message, view, result);
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    private boolean handleJsPrompt(String message, WebView view, JsPromptResult result) {
        message = message.substring(PROMPT_PREFIX.length());
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(message);
            // optString gives "" for a missing key, so a message without navObj looks up an empty
            // module name.
            String navObj = jsonObject.optString("navObj");
            String navMethod = jsonObject.optString("navMethod");
            String params = null;
            // An object parameter is sent as its JSON text. Any other value is sent via toString,
            // so the array [1,2] becomes "[1,2]" and the number 3 becomes "3". An absent parameter
            // leaves params null.
            Object paramObj = jsonObject.opt("param");
            if (paramObj != null) {
                if (paramObj instanceof JSONObject) {
                    params = jsonObject.getJSONObject("param").toString();
                } else {
                    params = paramObj.toString();
                }
            }
            String callback = jsonObject.optString("callback");
            MDWebview webview = (MDWebview) view;
            ModuleManager moduleManager = webview.getModuleManager();
            // An unknown module or method gives null, and nothing is invoked.
            Method method = moduleManager.findMethod(navObj, navMethod);
            if (method != null) {
                Object returnValue = null;
                Class returnType = moduleManager.getReturnType(method);
                // Only methods declared to return String answer through the prompt. Others run for
                // their effect and can reply later through the callback id.
                if (String.class.equals(returnType)) {
                    returnValue = moduleManager.invokeMethod(navObj, method, params, callback);
                    result.confirm(returnValue.toString());
                } else {
                    moduleManager.invokeMethod(navObj, method, params, callback);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is printed and swallowed, and the prompt still counts as handled.
            e.printStackTrace();
        }
        result.cancel();
        // Returning true tells the WebView the prompt was handled, so no prompt dialog is shown.
        return true;
    }
}
