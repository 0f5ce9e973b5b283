/*
 * Base failure type; HTTP statuses of 400 and above arrive as an instance with only a message.
 */
package com.pelronor.hybird.md.engine.net;

/**
 * 请求失败时交给 {@link RequestErrorCallback} 的错误。
 */
public class RequestError extends Exception {

    public RequestError(String message) {
        super(message);
    }

    public RequestError(Throwable cause) {
        super(cause);
    }
}
