/*
 * Fed by RequestTask.postProgress, at most once for each change in whole percent.
 */
package com.pelronor.hybird.md.engine.net;

/**
 * 进度回调：上传时为已发送的字节数，下载时为已写入文件的字节数；total 为总字节数。在主线程调用。
 */
public interface ProgressCallback {
    void onProgress(int current, int total);
}
