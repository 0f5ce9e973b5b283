/*
 * Sends the pressed button's index back to the page's pending callback as {"buttonIndex": index},
 * through the owning bridge's web view. Each alert or confirm call creates its own instance, which
 * holds that call's callback id.
 */
package com.pelronor.hybird.md.engine.bridge;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.pager.ButtonCallback;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * alert / confirm 的按钮回调：把按下按钮的序号（从1开始）回给页面
 */
class AlertButtonListener implements ButtonCallback {

    final JSBridge bridge;
    private final String callbackId;

    AlertButtonListener(JSBridge bridge, String callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    @Override
    public void onButtonClick(int index) {
        CallbackInfo info = new CallbackInfo();
        info.callbackId = callbackId;
        Map map = new HashMap();
        // The index is passed through unchanged.
        map.put("buttonIndex", index);
        info.data = MDGsonUtil.getInstance().toJson(map);
        bridge.mdWebview.callback(info);
    }
}
