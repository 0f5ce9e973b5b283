/*
 * Fills the caller-supplied map with the chosen date, sets hour and minute to null, and sends the
 * map to the web view as callback data under the stored callback id.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.log.DebugLog;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.Map;

class DatePickerListener implements DatePickerDialog.OnDateSetListener {

    private final Map dateMap;
    private final String callbackId;
    final JSBridge bridge;

    DatePickerListener(JSBridge bridge, Map map, String callbackId) {
        this.bridge = bridge;
        dateMap = map;
        this.callbackId = callbackId;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        dateMap.put("year", year);
        // DatePicker months are 0-based, so month 0 becomes "01". Values below 10 become
        // zero-padded strings, while larger ones stay integers; for example, month index 10 gives
        // the number 11.
        dateMap.put("month", month + 1 < 10 ? "0" + (month + 1) : month + 1);
        dateMap.put("day", dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
        dateMap.put("hour", null);
        dateMap.put("minute", null);
        CallbackInfo info = new CallbackInfo();
        info.callbackId = callbackId;
        info.data = MDGsonUtil.getInstance().toJson(dateMap);
        DebugLog.d("debug", MDGsonUtil.getInstance().toJson(dateMap));
        bridge.mdWebview.callback(info);
    }
}
