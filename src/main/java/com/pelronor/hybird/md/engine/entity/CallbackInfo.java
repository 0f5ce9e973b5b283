/*
 * Carries one reply to the page: the callback id it answers, plus result data or error text, all
 * as strings.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * 回调页面的数据：回调id、结果、错误；name 为事件名
 */
public class CallbackInfo {
    public String callbackId;
    public String data;
    public String error;
    public String name;

    public CallbackInfo() {
    }

    public CallbackInfo(String callbackId) {
        this.callbackId = callbackId;
    }
}
