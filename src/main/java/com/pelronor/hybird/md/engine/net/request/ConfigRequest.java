/*
 * Posts the shared app fields to the /postConfig path of the count server.
 */
package com.pelronor.hybird.md.engine.net.request;

import android.content.Context;

/**
 * 使用SD卡调试配置时上报应用和设备信息：POST 到统计服务器的 /postConfig。
 */
public class ConfigRequest extends CountRequest {

    public ConfigRequest(Context context) {
        super(context);
    }

    public void send() {
        post("/postConfig", appParams());
    }
}
