/*
 * Turns a tap on an action-sheet button into a JSON callback for the web view. It matches the
 * view's tag against the cancel title, the destructive title and the ordinary button titles held
 * on the bridge's action sheet, then closes the bridge dialog.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.view.View;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.HashMap;
import java.util.Map;

class ActionSheetClickListener implements View.OnClickListener {

    final JSBridge bridge;
    private final String callbackId;

    ActionSheetClickListener(JSBridge bridge, String callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    @Override
    public void onClick(View view) {
        CallbackInfo info = new CallbackInfo();
        info.callbackId = callbackId;
        Map map = new HashMap();
        map.put("cancelClicked", false);
        map.put("destructiveClicked", false);
        map.put("buttonIndex", 0);
        // The tag must be non-null to be compared. A tag that matches nothing still reports
        // buttonIndex 0 with both flags false.
        if (view.getTag().equals(bridge.actionSheet.cancelTitle)) {
            map.put("cancelClicked", true);
        } else if (view.getTag().equals(bridge.actionSheet.destructiveTitle)) {
            map.put("destructiveClicked", true);
        }
        // Ordinary buttons are numbered from 1, which leaves 0 for the cancel and destructive
        // cases. With duplicate titles, the last match wins.
        for (int i = 0; i < bridge.actionSheet.buttons.size(); i++) {
            if (bridge.actionSheet.buttons.get(i).equals(view.getTag())) {
                map.put("buttonIndex", i + 1);
            }
        }
        info.data = MDGsonUtil.getInstance().toJson(map);
        bridge.mdWebview.callback(info);
        bridge.dialog.dismiss();
    }
}
