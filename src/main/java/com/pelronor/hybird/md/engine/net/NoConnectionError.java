/*
 * RequestQueue.perform wraps unknown-host, refused-connection and no-route failures in this error.
 */
package com.pelronor.hybird.md.engine.net;

/**
 * 连接不上服务器（无网络、主机不可达、连接被拒绝）。
 */
public class NoConnectionError extends RequestError {

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
