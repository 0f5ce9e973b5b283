package com.pelronor.hybird.md.engine.entity;

/**
 * md.openPicker 参数：type 为 date、time 或 date_time
 */
public class UIDatePickerParam {
    public String type;
    /**
     * Kept as plain text; no format is checked here.
     */
    public String date;
    public String title;
}
