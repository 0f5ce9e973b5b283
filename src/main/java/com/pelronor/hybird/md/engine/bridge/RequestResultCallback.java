/*
 * Turns a successful HTTP response into a hand-built JSON string with status 1, the body and,
 * optionally, the headers. It sends that string to the web view through the request's shared
 * CallbackInfo. The request's handle is dropped from the bridge before any JSON is built.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.text.TextUtils;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.net.ResponseCallback;
import com.pelronor.hybird.md.engine.net.HttpResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class RequestResultCallback implements ResponseCallback<HttpResponse> {

    private final CallbackInfo info;
    private final MDRequest request;
    final JSBridge bridge;

    /**
     * 请求成功回调
     *
     * @param request 请求对象
     * @param info    回调对象
     */
    RequestResultCallback(JSBridge bridge, MDRequest request, CallbackInfo info) {
        this.bridge = bridge;
        this.request = request;
        this.info = info;
    }

    @Override
    public void onResponse(HttpResponse response) {
        StringBuilder dataBuilder = new StringBuilder();
        dataBuilder.append("{");
        // Removal happens first, so the request stops being tracked regardless of how payload
        // building goes.
        bridge.removeHttpHandle(request.tag);
        try {
            dataBuilder.append("\"status\":").append(1).append(",");
            dataBuilder.append("\"body\":");
            if (TextUtils.isEmpty(response.body)) {
                dataBuilder.append("\"\""); // body empty: an empty string
            } else {
                // Bodies starting with a brace or bracket are inlined verbatim as JSON. Anything
                // else is escaped as a JSON string; for example, OK becomes "OK".
                if (response.body.startsWith("{") || response.body.startsWith("[")) {
                    dataBuilder.append(response.body);
                } else {
                    dataBuilder.append(JSONObject.quote(response.body));
                }
            }
            dataBuilder.append(",");
            JSONObject headerJsObj = new JSONObject();
            // Headers are copied only when returnAll is set; otherwise an empty headers object is
            // still written.
            if (request.returnAll) {
                if (response.headers != null) {
                    for (Map.Entry<String, String> entry : response.headers.entrySet()) {
                        headerJsObj.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            dataBuilder.append("\"headers\":").append(headerJsObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataBuilder.append("}");
        info.data = dataBuilder.toString();
            /*
             * 回调结果
             */
        bridge.mdWebview.callback(info);
    }
}
