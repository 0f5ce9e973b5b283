/*
 * ByteArrayOutputStream whose backing arrays are borrowed from a ByteArrayPool and given back to
 * it, rather than allocated and dropped.
 */
package com.pelronor.hybird.md.engine.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {
    private static final int DEFAULT_BUFFER_SIZE = 256;
    private final ByteArrayPool bufferPool;
    public PooledByteArrayOutputStream(ByteArrayPool pool) {
        this(pool, DEFAULT_BUFFER_SIZE);
    }

    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.bufferPool = pool;
        // The first buffer holds at least 256 bytes, even when a smaller size is requested.
        this.buf = this.bufferPool.getBuf(Math.max(size, DEFAULT_BUFFER_SIZE));
    }

    /**
     * Grows to twice the needed size: with count 250 and a 256-byte buffer, writing 10 bytes
     * borrows a 520-byte buffer, copies 250 bytes and returns the old buffer to the pool.
     */
    private void ensureCapacity(int minCapacity) {
        if (this.count + minCapacity > this.buf.length) {
            byte[] newBuf = this.bufferPool.getBuf((this.count + minCapacity) * 2);
            System.arraycopy(this.buf, 0, newBuf, 0, this.count);
            this.bufferPool.returnBuf(this.buf);
            this.buf = newBuf;
        }
    }
    @Override
    public void close() throws IOException {
        // After close the buffer belongs to the pool again, so the stream must not be written to
        // afterwards.
        this.bufferPool.returnBuf(this.buf);
        this.buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        this.bufferPool.returnBuf(this.buf);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }
}
