/*
 * Hands out one reusable StringBuilder and one 4 KB byte array per thread, each created on its
 * first request. The same object comes back on every call from that thread, so a caller must be
 * done with it before asking again.
 */
package com.pelronor.hybird.md.engine.util;

/**
 * ThreadLocal 缓存
 *
 *
 */

public class ThreadLocalBuffers {

    private static final ThreadLocal<StringBuilder> stringBuilders = new ThreadLocal<StringBuilder>();
    private static final ThreadLocal<byte[]> byteBuffers = new ThreadLocal<byte[]>();

    public static StringBuilder getStringBuilder() {
        StringBuilder builder = stringBuilders.get();
        if (builder == null) {
            builder = new StringBuilder();
            stringBuilders.set(builder);
        }
        // Emptied on every call, so text left by an earlier use on this thread is lost.
        builder.delete(0, builder.length());
        return builder;
    }

    public static byte[] getByteBuffer() {
        byte[] byteBuffer = byteBuffers.get();
        if (byteBuffer == null) {
            byteBuffer = new byte[4 * 1024];
            byteBuffers.set(byteBuffer);
        }
        // Not cleared, so it may still hold bytes from an earlier use.
        return byteBuffer;
    }

}
