/*
 * Called from RequestQueue on the main thread, and skipped once the task is canceled.
 */
package com.pelronor.hybird.md.engine.net;

/**
 * 请求失败回调：在主线程收到错误。
 */
public interface RequestErrorCallback {
    void onErrorResponse(RequestError error);
}
