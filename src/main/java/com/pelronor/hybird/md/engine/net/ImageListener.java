package com.pelronor.hybird.md.engine.net;

/**
 * 图片加载回调：isImmediate 为 true 时是 {@link ImageLoader#get} 当即给出的（尚无图片），
 * 之后在主线程收到解码好的图片，失败时收到 onErrorResponse。
 */
public interface ImageListener extends RequestErrorCallback {
    void onResponse(ImageContainer response, boolean isImmediate);
}
