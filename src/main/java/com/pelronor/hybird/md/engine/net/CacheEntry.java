/*
 * Holds one cached response; ttl is an absolute wall-clock time in milliseconds, so the entry
 * expires once the current time passes it.
 */
package com.pelronor.hybird.md.engine.net;

import java.util.Map;

/**
 * 一条缓存的响应：数据、响应头和有效期（ttl，毫秒时间点）。
 */
public class CacheEntry {
    public byte[] data;
    public String etag;
    public long serverDate;
    public long ttl;
    public Map<String, String> responseHeaders;

    public boolean isExpired() {
        return this.ttl < System.currentTimeMillis();
    }
}
