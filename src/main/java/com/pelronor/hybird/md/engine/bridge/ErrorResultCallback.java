/*
 * Handles a failed bridge request in three steps: it fills the shared CallbackInfo's error field
 * from ResponseParser, notifies the web view, and then drops the request's handle from the bridge
 * by its tag.
 */
package com.pelronor.hybird.md.engine.bridge;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.net.RequestError;
import com.pelronor.hybird.md.engine.net.RequestErrorCallback;
import com.pelronor.hybird.md.engine.net.ResponseParser;

class ErrorResultCallback implements RequestErrorCallback {

    private final CallbackInfo info;
    private final MDRequest request;
    final JSBridge bridge;

    /**
     * 请求失败回调
     *
     * @param request 请求对象
     * @param info    回调对象
     */
    ErrorResultCallback(JSBridge bridge, CallbackInfo info, MDRequest request) {
        this.bridge = bridge;
        this.info = info;
        this.request = request;
    }

    @Override
    public void onErrorResponse(RequestError error) {
        info.error = ResponseParser.buildErrorJson(error);
            /*
             * 回调结果
             */
        bridge.mdWebview.callback(info);
        // Removal runs after the callback. If the callback throws, the handle stays registered.
        bridge.removeHttpHandle(request.tag);
    }
}
