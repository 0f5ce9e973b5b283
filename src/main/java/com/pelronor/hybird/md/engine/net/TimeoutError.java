/*
 * Thrown by RequestQueue.perform when a SocketTimeoutException occurs.
 */
package com.pelronor.hybird.md.engine.net;

/**
 * 连接或读取超时。
 */
public class TimeoutError extends RequestError {

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
