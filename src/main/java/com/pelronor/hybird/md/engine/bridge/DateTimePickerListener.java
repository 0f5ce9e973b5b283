/*
 * Fills the supplied map with the date and time delivered through DateTimeCallback and posts it as
 * JSON data to the web view under the stored callback id.
 */
package com.pelronor.hybird.md.engine.bridge;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.log.DebugLog;
import com.pelronor.hybird.md.engine.pager.DateTimeCallback;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.Map;

class DateTimePickerListener implements DateTimeCallback {

    private final Map dateTimeMap;
    private final String callbackId;
    final JSBridge bridge;

    /**
     * 日期时间选择器
     * @param dateTimeMap 日期时间存储Map
     * @param callbackId 回调id
     */
    DateTimePickerListener(JSBridge bridge, Map dateTimeMap, String callbackId) {
        this.bridge = bridge;
        this.dateTimeMap = dateTimeMap;
        this.callbackId = callbackId;
    }

    @Override
    public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
        dateTimeMap.put("year", year);
        // month is shifted by one, treating it as 0-based. Each field below 10 becomes a
        // two-character string and 10 or above stays an integer; for example, hour 7 gives "07"
        // but hour 15 gives 15. The JSON therefore mixes string and number types.
        dateTimeMap.put("month", month + 1 < 10 ? "0" + (month + 1) : month + 1);
        dateTimeMap.put("day", day < 10 ? "0" + day : day);
        dateTimeMap.put("hour", hour < 10 ? "0" + hour : hour);
        dateTimeMap.put("minute", minute < 10 ? "0" + minute : minute);
        CallbackInfo info = new CallbackInfo();
        info.callbackId = callbackId;
        info.data = MDGsonUtil.getInstance().toJson(dateTimeMap);
        DebugLog.d("debug", MDGsonUtil.getInstance().toJson(dateTimeMap));
        bridge.mdWebview.callback(info);
    }
}
