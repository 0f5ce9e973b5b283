package com.pelronor.hybird.md.engine.net;

/**
 * 请求失败时交给 {@link RawResponseCallback} 的错误。
 */
public class RawResponse extends Exception {

    public RawResponse(String message) {
        super(message);
    }

    public RawResponse(Throwable cause) {
        super(cause);
    }
}
