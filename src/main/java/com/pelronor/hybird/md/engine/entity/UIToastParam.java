/*
 * Toast parameters: message text, a numeric duration and a location string.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * md.toast 参数
 */
public class UIToastParam {
    public String msg;
    public int duration;
    public String location;
}
