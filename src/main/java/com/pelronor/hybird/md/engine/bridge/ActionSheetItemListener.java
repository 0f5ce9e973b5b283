/*
 * Reports a row picked in the bridge's action-sheet list back to the web view as JSON, after
 * dismissing the dialog.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.view.View;
import android.widget.AdapterView;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.log.DebugLog;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.HashMap;
import java.util.Map;

class ActionSheetItemListener implements AdapterView.OnItemClickListener {

    private final String callbackId;
    final JSBridge bridge;

    ActionSheetItemListener(JSBridge bridge, String callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        bridge.dialog.dismiss();
        CallbackInfo info = new CallbackInfo();
        info.callbackId = callbackId;
        Map map = new HashMap();
        map.put("cancelClicked", false);
        map.put("destructiveClicked", false);
        // Adapter positions are 0-based and are shifted to 1-based, so the first row reports
        // buttonIndex 1. This matches the numbering used by ActionSheetClickListener for ordinary
        // buttons.
        map.put("buttonIndex", position + 1);
        info.data = MDGsonUtil.getInstance().toJson(map);
        DebugLog.d("debug", MDGsonUtil.getInstance().toJson(map));
        bridge.mdWebview.callback(info);
    }
}
