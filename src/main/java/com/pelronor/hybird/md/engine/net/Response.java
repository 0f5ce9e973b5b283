/*
 * Pairs a parsed result with an optional cache entry; RequestQueue stores the entry only for tasks
 * that have caching turned on.
 */
package com.pelronor.hybird.md.engine.net;

/**
 * 解析后的响应：结果和可缓存的条目（不可缓存时为 null）。
 */
public class Response<T> {
    public final T result;
    public final CacheEntry cacheEntry;

    private Response(T result, CacheEntry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
    }

    public static <T> Response<T> success(T result, CacheEntry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }
}
