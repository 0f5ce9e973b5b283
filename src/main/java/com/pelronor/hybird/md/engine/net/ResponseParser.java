/*
 * Turns a request failure into a small JSON string holding a numeric code under CODE_KEY and a
 * Chinese user message under MSG_KEY.
 */
package com.pelronor.hybird.md.engine.net;

import com.pelronor.hybird.md.engine.net.NoConnectionError;
import com.pelronor.hybird.md.engine.net.RequestError;
import com.pelronor.hybird.md.engine.net.TimeoutError;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
    public static final String MSG_KEY = "msg";
    public static final String CODE_KEY = "code";
    public static String buildErrorJson(RequestError error) {
        String msg = "服务器出错";
        int code = 0;
        // No connection gives code 4 and a timeout gives code 1; any other error, null included,
        // gives code 0 with the server error message.
        if (error instanceof NoConnectionError) {
            code = 4;
            msg = "无网络连接";
        } else if (error instanceof TimeoutError) {
            code = 1;
            msg = "网络连接超时";
        }
        JSONObject json = new JSONObject();
        try {
            json.put(CODE_KEY, code);
            json.put(MSG_KEY, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 错误的文本形式（同 buildErrorJson）
     */
    public static String parseString(RequestError error) {
        return buildErrorJson(error);
    }
}
