/*
 * Raw bytes and header map from a connection or a cache entry, before a task parses them.
 */
package com.pelronor.hybird.md.engine.net;

import java.util.Map;

/**
 * 服务器返回的原始数据：响应体和响应头。
 */
public class NetworkResponse {
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(byte[] data, Map<String, String> headers) {
        this.data = data;
        this.headers = headers;
    }
}
