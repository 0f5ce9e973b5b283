/*
 * Turns response headers into a CacheEntry whose ttl is an absolute expiry time. Whenever
 * Cache-Control is present it wins over Expires, even when it has no max-age. Any no-cache or
 * no-store token means nothing is cached.
 */
package com.pelronor.hybird.md.engine.net;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 按 Date、Cache-Control、Expires、ETag 响应头生成缓存条目。
 */
public class HeaderParser {

    /**
     * @return 缓存条目；响应要求 no-cache / no-store 时为 null
     */
    public static CacheEntry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long serverDate = 0;
        long expires = 0;
        long maxAge = 0;
        boolean hasCacheControl = false;
        String etag = null;
        if (headers != null) {
            String value = headers.get("Date");
            if (value != null) {
                serverDate = parseDate(value);
            }
            value = headers.get("Cache-Control");
            if (value != null) {
                hasCacheControl = true;
                for (String token : value.split(",")) {
                    token = token.trim();
                    if (token.equals("no-cache") || token.equals("no-store")) {
                        return null;
                    } else if (token.startsWith("max-age=")) {
                        try {
                            // max-age is in seconds; a malformed value counts as zero, so the
                            // entry expires almost at once.
                            maxAge = Long.parseLong(token.substring(8));
                        } catch (NumberFormatException e) {
                            maxAge = 0;
                        }
                    }
                }
            }
            value = headers.get("Expires");
            if (value != null) {
                expires = parseDate(value);
            }
            etag = headers.get("ETag");
        }

        CacheEntry entry = new CacheEntry();
        entry.data = response.data;
        entry.etag = etag;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;
        if (hasCacheControl) {
            // Example: max-age=60 received at time now gives ttl = now + 60000; Cache-Control
            // without max-age gives ttl = now, which is stale a millisecond later.
            entry.ttl = now + maxAge * 1000;
        } else if (serverDate > 0 && expires >= serverDate) {
            // Expires is measured against the server's Date rather than the local clock, so clock
            // skew does not change the lifetime; Date 12:00:00 and Expires 12:05:00 give now +
            // 300000.
            entry.ttl = now + (expires - serverDate);
        } else {
            entry.ttl = 0;
        }
        return entry;
    }

    /**
     * Parses RFC 1123 dates in GMT and returns 0 for anything unparsable, which the ttl logic
     * treats as absent; it builds a new formatter on each call because SimpleDateFormat is not
     * thread-safe and this code runs on worker threads.
     */
    private static long parseDate(String value) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.parse(value).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
