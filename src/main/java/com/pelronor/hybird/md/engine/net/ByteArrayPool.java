/*
 * Reuses byte arrays by keeping each returned buffer in two lists at once, one sorted by size for
 * lookups and one in return order for eviction. getBuf takes the smallest pooled buffer that is
 * large enough and removes it from both lists. returnBuf inserts into both lists, then evicts the
 * oldest returned buffers until the total is back within the limit.
 */
package com.pelronor.hybird.md.engine.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 可复用的字节缓冲池，池中缓冲总大小不超过 sizeLimit，超出时丢弃最久未用的。
 */
public class ByteArrayPool {
    private static final Comparator<byte[]> BY_SIZE = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] a, byte[] b) {
            return a.length - b.length;
        }
    };

    private final List<byte[]> buffersByLastUse = new LinkedList<byte[]>();
    private final List<byte[]> buffersBySize = new ArrayList<byte[]>();
    private final int sizeLimit;
    private int currentSize = 0;

    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * 取一块长度至少为 len 的缓冲，池中没有时新建。
     */
    public synchronized byte[] getBuf(int len) {
        // The list is sorted ascending, so the first match is the smallest fit: asking for 100
        // with 64 and 256 pooled returns the 256 buffer, longer than asked.
        for (int i = 0; i < buffersBySize.size(); i++) {
            byte[] buf = buffersBySize.get(i);
            if (buf.length >= len) {
                currentSize -= buf.length;
                buffersBySize.remove(i);
                buffersByLastUse.remove(buf);
                return buf;
            }
        }
        return new byte[len];
    }

    /**
     * 归还缓冲；null 或大于上限的缓冲不入池。
     */
    public synchronized void returnBuf(byte[] buf) {
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        buffersByLastUse.add(buf);
        // A miss returns minus the insertion point minus one, so -3 becomes index 2; a hit inserts
        // beside the equal-length buffer.
        int pos = Collections.binarySearch(buffersBySize, buf, BY_SIZE);
        if (pos < 0) {
            pos = -pos - 1;
        }
        buffersBySize.add(pos, buf);
        currentSize += buf.length;
        while (currentSize > sizeLimit) {
            byte[] oldest = buffersByLastUse.remove(0);
            // remove(Object) matches by array identity here, so only this exact buffer leaves the
            // size list.
            buffersBySize.remove(oldest);
            currentSize -= oldest.length;
        }
    }
}
