package com.pelronor.hybird.md.engine.util;

/**
 * {@link MDHttpUtil} 请求与下载的回调。onSucess 在成功和失败时都会调用：成功时 data 为响应体
 * （下载时为文件路径），失败时 result 为 null、data 为错误文本（ResponseParser.parseString）。
 */
public interface RequestListener {

    /**
     * Called when a request or download ends, whether it succeeded or failed.
     */
    void onSucess(Object result, String data);

    /**
     * 上传或下载进度
     */
    void onProgress(int current, int total);
}
