/*
 * Keyed store of cached responses; RequestQueue reads it before a network call and writes to it
 * after parsing.
 */
package com.pelronor.hybird.md.engine.net;

/**
 * 响应缓存，键为请求地址。
 */
public interface Cache {
    CacheEntry get(String key);

    void put(String key, CacheEntry entry);

    void invalidate(String key, boolean fullExpire);

    void remove(String key);

    void initialize();

    void clear();
}
