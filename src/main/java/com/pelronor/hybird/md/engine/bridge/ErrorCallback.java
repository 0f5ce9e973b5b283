/*
 * Sends a request failure to the web view as a JSON object with a msg field. The object goes in
 * the error slot of a new CallbackInfo, not in data.
 */
package com.pelronor.hybird.md.engine.bridge;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.net.RequestError;
import com.pelronor.hybird.md.engine.net.RequestErrorCallback;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.HashMap;
import java.util.Map;

class ErrorCallback implements RequestErrorCallback {

    private final String callbackId;
    final JSBridge bridge;

    ErrorCallback(JSBridge bridge, String callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    @Override
    public void onErrorResponse(RequestError error) {
        Map map = new HashMap();
        // Unlike ErrorResultCallback, nothing here removes an HTTP handle. GeocodeCallback also
        // reuses this class to report its own parse errors.
        map.put("msg", error.getMessage());
        CallbackInfo info = new CallbackInfo();
        info.callbackId = callbackId;
        info.error = MDGsonUtil.getInstance().toJson(map);
        bridge.mdWebview.callback(info);
    }
}
