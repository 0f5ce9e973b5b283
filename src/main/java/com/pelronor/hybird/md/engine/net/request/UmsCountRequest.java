/*
 * Posts app, user and device fields to /postAppInfo; callers build the fields with buildParams,
 * store them with setParams, then call send.
 */
package com.pelronor.hybird.md.engine.net.request;

import android.content.Context;

import com.pelronor.hybird.md.engine.net.RequestParams;

/**
 * 记录APP信息：把应用、用户和设备信息 POST 到统计服务器的 /postAppInfo。
 */
public class UmsCountRequest extends CountRequest {
    private RequestParams params;

    public UmsCountRequest(Context context) {
        super(context);
    }

    public RequestParams buildParams(String useruid, String appuid) {
        RequestParams params = appParams();
        params.addValue("useruid", useruid);
        params.addValue("appuid", appuid);
        return params;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public void send() {
        // Uses whatever setParams stored; calling send before setParams passes null params.
        post("/postAppInfo", params);
    }
}
