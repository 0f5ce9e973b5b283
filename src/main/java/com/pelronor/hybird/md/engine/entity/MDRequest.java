/*
 * Parameters of an ajax request; data and headers stay raw Gson JSON objects, and an unset timeout
 * is zero.
 */
package com.pelronor.hybird.md.engine.entity;

import com.google.gson.JsonObject;

/**
 * md.ajax 请求参数
 */
public class MDRequest {
    public String url;
    public String method;
    public JsonObject data;
    public JsonObject headers;
    public String tag;
    public boolean cache;
    public int timeout;
    public boolean report;
    public boolean returnAll;
}
