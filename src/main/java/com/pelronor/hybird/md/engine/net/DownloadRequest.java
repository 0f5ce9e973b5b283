/*
 * Streams a GET response body straight to a file instead of into memory, reports progress for each
 * chunk, and answers with the file's absolute path. readResponse runs on a worker thread and
 * replaces the default in-memory read. parseNetworkResponse then ignores the empty body and
 * returns the path with no cache entry. Either stopDownload or cancel aborts the copy at the next
 * chunk.
 */
package com.pelronor.hybird.md.engine.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 下载请求：把响应体写入文件并报告进度（已写入字节数、总字节数），成功时回答文件路径。
 */
public class DownloadRequest extends RequestTask<String> {
    private final File file;
    private final ResponseCallback<String> listener;
    /**
     * Volatile because stopDownload is called from a thread other than the worker that copies the
     * body.
     */
    private volatile boolean stopped;

    public DownloadRequest(String url, File file, ResponseCallback<String> listener,
                           RequestErrorCallback errorListener, ProgressCallback progressListener) {
        super(METHOD_GET, url, errorListener);
        this.file = file;
        this.listener = listener;
        setProgressListener(progressListener);
    }

    /**
     * 停止写入文件
     */
    public void stopDownload() {
        this.stopped = true;
    }

    @Override
    NetworkResponse readResponse(InputStream in, int contentLength, Map<String, String> headers,
                                 ByteArrayPool pool) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        byte[] buffer = pool.getBuf(4096);
        try {
            int done = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Checked before each write, so a stop takes effect at the next chunk;
                // RequestQueue.perform turns the IOException into a RequestError, and a stop
                // without a cancel still reaches the error callback.
                if (stopped || isCanceled()) {
                    throw new IOException("Download stopped");
                }
                out.write(buffer, 0, count);
                done += count;
                postProgress(done, contentLength);
            }
        } finally {
            pool.returnBuf(buffer);
            out.close();
        }
        // The body is already on disk, so only an empty array and the headers are passed on.
        return new NetworkResponse(new byte[0], headers);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(file.getAbsolutePath(), null);
    }

    @Override
    protected void dispatchResponse(Object response) {
        if (listener != null) {
            listener.onResponse((String) response);
        }
    }
}
