/*
 * Receives each parsed result on the main thread from a subclass's dispatchResponse.
 */
package com.pelronor.hybird.md.engine.net;

/**
 * 请求成功回调：在主线程收到解析后的结果。
 */
public interface ResponseCallback<T> {
    void onResponse(T response);
}
