/*
 * Reports request progress to the web view as a JSON object with status 0 and an integer percent,
 * but only when the request was created with reporting turned on. The same CallbackInfo is reused
 * for every update.
 */
package com.pelronor.hybird.md.engine.bridge;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.net.ProgressCallback;

import org.json.JSONException;
import org.json.JSONObject;

class RequestProgressCallback implements ProgressCallback {

    private final MDRequest request;
    private final CallbackInfo info;
    final JSBridge bridge;

    /**
     * 请求进度回调
     *
     * @param request 请求对象
     * @param info    回调
     */
    RequestProgressCallback(JSBridge bridge, MDRequest request, CallbackInfo info) {
        this.bridge = bridge;
        this.request = request;
        this.info = info;
    }

    @Override
    public void onProgress(int current, int total) {
        // A zero total would divide by zero, so those updates are skipped.
        if (total == 0) {
            return;
        }
        if (request.report) {
            JSONObject object = new JSONObject();
            // The percent is computed in long to avoid overflow and then truncated; for example, 1
            // of 3 gives 33. Unlike the download callback, a value of 100 is still sent.
            int progress = (int) (current * 100L / total);
            try {
                object.put("status", 0);
                object.put("progress", progress);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            info.data = object.toString();
            bridge.mdWebview.callback(info);
        }
    }
}
