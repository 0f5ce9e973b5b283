/*
 * Fills the supplied map with the picked time, sets the date fields to null, and sends the map as
 * JSON to the web view under the stored callback id.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.log.DebugLog;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.Map;

class TimePickerListener implements TimePickerDialog.OnTimeSetListener {

    private final Map timeMap;
    private final String callbackId;
    final JSBridge bridge;

    TimePickerListener(JSBridge bridge, Map map, String callbackId) {
        this.bridge = bridge;
        timeMap = map;
        this.callbackId = callbackId;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        timeMap.put("year", null);
        timeMap.put("month", null);
        timeMap.put("day", null);
        // hourOfDay uses the picker's 0–23 range. Values under 10 become padded strings, so 9:05
        // gives hour "09" and minute "05", while 14 stays the number 14.
        timeMap.put("hour", hourOfDay < 10 ? "0" + hourOfDay : hourOfDay);
        timeMap.put("minute", minute < 10 ? "0" + minute : minute);
        CallbackInfo info = new CallbackInfo();
        info.callbackId = callbackId;
        info.data = MDGsonUtil.getInstance().toJson(timeMap);
        DebugLog.d("debug", MDGsonUtil.getInstance().toJson(timeMap));
        bridge.mdWebview.callback(info);
    }
}
