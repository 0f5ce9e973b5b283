/*
 * Cache that stores nothing: get always returns null, so every lookup misses, and writes,
 * invalidation, removal, initialization and clearing do nothing.
 */
package com.pelronor.hybird.md.engine.net;

import com.pelronor.hybird.md.engine.net.Cache;
import com.pelronor.hybird.md.engine.net.CacheEntry;

public class EmptyCache implements Cache {
    @Override
    public CacheEntry get(String key) {
        return null;
    }

    @Override
    public void put(String key, CacheEntry entry) {
    }

    @Override
    public void invalidate(String key, boolean fullExpire) {
    }

    @Override
    public void remove(String key) {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clear() {
    }
}
