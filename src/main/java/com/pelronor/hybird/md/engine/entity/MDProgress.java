package com.pelronor.hybird.md.engine.entity;

/**
 * 页面加载进度提示：type 为 circle 时显示加载框
 */
public class MDProgress {
    /**
     * Null when not given; nothing here checks it against circle.
     */
    public String type;
    public String text;
}
