/*
 * Base for queued HTTP requests. It holds the method, URL, parameters, timeout, cache flag and
 * listeners. It also exposes hooks that the queue calls on a worker thread (getParams, getHeaders,
 * readResponse, parseNetworkResponse), followed by dispatchResponse or deliverError on the main
 * thread. Subclasses supply the parse and dispatch steps and may replace readResponse, as
 * DownloadRequest does to stream into a file.
 */
package com.pelronor.hybird.md.engine.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * 交给 {@link RequestQueue} 执行的一个 HTTP 请求。method 为 0 时是 GET，为 1 时是 POST
 * （{@link RequestQueue#addPostRequest} 设为 POST）。子类把响应体解析为结果并派发给自己的回调。
 */
public abstract class RequestTask<T> {
    static final int METHOD_GET = 0;
    static final int METHOD_POST = 1;
    static final int DEFAULT_TIMEOUT_MS = 10000;

    private int method;
    private String url;
    private final RequestErrorCallback errorListener;
    private RequestParams requestParams;
    private ProgressCallback progressListener;
    /**
     * Volatile because cancel is called from another thread while workers poll the flag.
     */
    private volatile boolean canceled;
    private boolean shouldCache;
    private int timeoutMs = DEFAULT_TIMEOUT_MS;
    /**
     * Last percent reported; the starting value -1 makes the first call always report.
     */
    private int lastPercent = -1;

    public RequestTask(int method, String url, RequestErrorCallback errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public RequestTask(RequestErrorCallback errorListener) {
        this(METHOD_GET, null, errorListener);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    String getUrl() {
        return url;
    }

    int getMethod() {
        return method;
    }

    void setMethod(int method) {
        this.method = method;
    }

    public void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public void setProgressListener(ProgressCallback progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 请求头
     */
    public Map<String, String> getHeaders() {
        // No headers by default; subclasses override this to add them.
        return Collections.emptyMap();
    }

    /**
     * 表单字段：GET 时拼在地址的查询串中，POST 时作为请求体发送
     */
    protected Map<String, String> getParams() {
        // Null means no fields, so the queue adds no query string and sends an empty POST body.
        return null;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /**
     * 在主线程把 {@link #parseNetworkResponse} 的结果交给成功回调
     */
    protected abstract void dispatchResponse(Object response);

    /**
     * 取消后请求不再有任何回调
     */
    public void cancel() {
        this.canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    boolean shouldCache() {
        return shouldCache;
    }

    /**
     * @param timeoutMs 连接和读取的超时，毫秒
     */
    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    int getTimeout() {
        return timeoutMs;
    }

    void deliverError(RequestError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    /**
     * 在工作线程调用：百分比变化时把进度发到主线程
     */
    void postProgress(final int current, final int total) {
        final ProgressCallback listener = progressListener;
        // An unknown or zero total, such as a contentLength of -1, skips progress entirely.
        if (listener == null || total <= 0) {
            return;
        }
        // Long arithmetic avoids overflow: above about 21 MB, current * 100 would exceed
        // Integer.MAX_VALUE as an int.
        int percent = (int) ((long) current * 100 / total);
        // Only changes in whole percent are posted, so a transfer sends about one message per
        // percent instead of one per chunk.
        if (percent == lastPercent) {
            return;
        }
        lastPercent = percent;
        RequestQueue.postToMain(new Runnable() {
            @Override
            public void run() {
                // The canceled flag is read on the main thread, so progress stops right after a
                // cancel.
                if (!isCanceled()) {
                    listener.onProgress(current, total);
                }
            }
        });
    }

    /**
     * 在工作线程读取响应体；默认读入内存
     */
    NetworkResponse readResponse(InputStream in, int contentLength, Map<String, String> headers,
                                 ByteArrayPool pool) throws IOException {
        // Presized to the Content-Length when it is known; -1 becomes 0.
        PooledByteArrayOutputStream bytes = new PooledByteArrayOutputStream(pool, Math.max(contentLength, 0));
        byte[] buffer = pool.getBuf(1024);
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return new NetworkResponse(bytes.toByteArray(), headers);
        } finally {
            pool.returnBuf(buffer);
            bytes.close();
        }
    }
}
