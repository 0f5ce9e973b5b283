/*
 * Runs RequestTask objects on four daemon worker threads and sends results, errors and progress
 * back to the main thread through a Handler. execute checks for cancellation and consults the
 * cache when the task allows it. perform then builds the URL, opens an HttpURLConnection, writes
 * any POST body and hands the stream to the task's readResponse. Network exceptions become
 * TimeoutError, NoConnectionError or RequestError, and runtime exceptions from parsing are wrapped
 * as well. Cancellation is checked before the work, after the network call and again on the main
 * thread, so a canceled task gets no callback.
 */
package com.pelronor.hybird.md.engine.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 请求队列：请求在一个小线程池中用 HttpURLConnection 执行，结果、错误和进度都发到主线程。
 * 已取消的请求没有回调。GET 的字段拼在查询串中；POST 发送 x-www-form-urlencoded 表单，
 * 有文件时发送 multipart/form-data，并报告上传进度。
 */
public class RequestQueue {
    private static final int THREAD_POOL_SIZE = 4;
    private static final int BUFFER_POOL_LIMIT = 4096;
    /**
     * Created lazily by getInstance; the Context argument is never used, so every caller shares
     * this one queue.
     */
    private static RequestQueue instance;

    private final ExecutorService executor;
    /**
     * Keyed by task.getUrl(), which does not include the GET fields that perform appends later.
     */
    private final Cache cache = new EmptyCache();
    private final ByteArrayPool pool = new ByteArrayPool(BUFFER_POOL_LIMIT);

    private RequestQueue() {
        // Daemon threads do not keep the process alive, and the synchronized counter gives each
        // thread a distinct md-request-N name.
        executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE, new ThreadFactory() {
            private int count;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "md-request-" + (++count));
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls cannot create two queues.
     */
    public static synchronized RequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    /**
     * Returns at once; the task runs later on a worker thread, and its callbacks arrive through
     * postToMain.
     */
    public void add(final RequestTask<?> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(task);
            }
        });
    }

    /**
     * 以 POST 发送
     */
    public void addPostRequest(RequestTask<?> task) {
        // Overrides whatever method the task was built with, just before it is queued.
        task.setMethod(RequestTask.METHOD_POST);
        add(task);
    }

    static void postToMain(Runnable runnable) {
        // Works from any thread, because the Handler is bound to the main Looper.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private <T> void execute(final RequestTask<T> task) {
        // The task was canceled while it waited in the executor queue, so it is skipped with no
        // callback.
        if (task.isCanceled()) {
            return;
        }
        String key = task.getUrl();
        try {
            if (task.shouldCache()) {
                CacheEntry entry = cache.get(key);
                // A fresh cached entry is parsed and delivered without touching the network.
                if (entry != null && !entry.isExpired()) {
                    postResponse(task, task.parseNetworkResponse(new NetworkResponse(entry.data, entry.responseHeaders)));
                    return;
                }
            }
            NetworkResponse networkResponse = perform(task);
            // A cancel during the network call drops the result before parsing.
            if (task.isCanceled()) {
                return;
            }
            Response<T> response = task.parseNetworkResponse(networkResponse);
            // Stores only the entries the parser produced; a parser that passes null, as the
            // download does, is never cached.
            if (task.shouldCache() && response.cacheEntry != null) {
                cache.put(key, response.cacheEntry);
            }
            postResponse(task, response);
        } catch (RequestError error) {
            postError(task, error);
        } catch (RuntimeException e) {
            postError(task, new RequestError(e));
        }
    }

    private void postResponse(final RequestTask<?> task, final Response<?> response) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, because cancel may happen after the post.
                if (!task.isCanceled()) {
                    task.dispatchResponse(response.result);
                }
            }
        });
    }

    private void postError(final RequestTask<?> task, final RequestError error) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (!task.isCanceled()) {
                    task.deliverError(error);
                }
            }
        });
    }

    private NetworkResponse perform(RequestTask<?> task) throws RequestError {
        HttpURLConnection connection = null;
        try {
            boolean post = task.getMethod() == RequestTask.METHOD_POST;
            Map<String, String> params = task.getParams();
            String url = task.getUrl();
            // Example: url a?x=1 with field y=2 becomes a?x=1&y=2, and url a becomes a?y=2.
            if (!post && params != null && !params.isEmpty()) {
                url = url + (url.contains("?") ? "&" : "?") + encodeParams(params);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(task.getTimeout());
            connection.setReadTimeout(task.getTimeout());
            // Turns off the platform's HTTP cache, so only this class's cache logic applies.
            connection.setUseCaches(false);
            connection.setDoInput(true);
            Map<String, String> headers = task.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // GET is the connection's default, so only POST needs the method set.
            if (post) {
                connection.setRequestMethod("POST");
                writeBody(task, connection, params);
            }

            int status = connection.getResponseCode();
            // getResponseCode returns -1 when the reply is not valid HTTP.
            if (status == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            // An error status skips the body, and the error carries only the code.
            if (status >= 400) {
                throw new RequestError("HTTP " + status);
            }
            Map<String, String> responseHeaders = readHeaders(connection);
            InputStream in = connection.getInputStream();
            try {
                // getContentLength is -1 when the server sends no length; the default reader then
                // skips presizing, and postProgress reports nothing.
                return task.readResponse(in, connection.getContentLength(), responseHeaders, pool);
            } finally {
                in.close();
            }
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(e);
        } catch (UnknownHostException e) {
            throw new NoConnectionError(e);
        } catch (ConnectException e) {
            throw new NoConnectionError(e);
        } catch (NoRouteToHostException e) {
            throw new NoConnectionError(e);
        } catch (IOException e) {
            throw new RequestError(e);
        } finally {
            if (connection != null) {
                // Runs on success and on failure, so the connection is released either way.
                connection.disconnect();
            }
        }
    }

    /**
     * Builds the whole body in memory first, so that setFixedLengthStreamingMode can declare the
     * exact length and progress can be counted in 4 KB chunks.
     */
    private void writeBody(RequestTask<?> task, HttpURLConnection connection, Map<String, String> params)
            throws IOException {
        RequestParams requestParams = task.getRequestParams();
        Map<String, List<String>> files = requestParams != null ? requestParams.getFiles() : null;
        byte[] body;
        String contentType;
        if (files != null && !files.isEmpty()) {
            // The boundary comes from the current time in milliseconds.
            String boundary = "----MDFormBoundary" + System.currentTimeMillis();
            body = buildMultipart(params, files, boundary);
            contentType = "multipart/form-data; boundary=" + boundary;
        } else {
            body = params != null ? encodeParams(params).getBytes("UTF-8") : new byte[0];
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        }
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        // Fixed-length mode streams without buffering and requires exactly body.length bytes to be
        // written.
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
            int written = 0;
            while (written < body.length) {
                // Checked for each chunk, so a canceled upload stops early.
                if (task.isCanceled()) {
                    throw new IOException("Request canceled");
                }
                int count = Math.min(4096, body.length - written);
                out.write(body, written, count);
                written += count;
                // Example: a 10000-byte body reports 4096, 8192 and 10000 written, which
                // postProgress turns into 40, 81 and 100 percent.
                task.postProgress(written, body.length);
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Writes one part per field, then one part per file path read through
     * MDModlueUtil.getPathStream, then the closing boundary, using CRLF line breaks as
     * multipart/form-data requires.
     */
    private static byte[] buildMultipart(Map<String, String> params, Map<String, List<String>> files,
                                         String boundary) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n")
                        .getBytes("UTF-8"));
                body.write((param.getValue() == null ? "" : param.getValue()).getBytes("UTF-8"));
                body.write("\r\n".getBytes("UTF-8"));
            }
        }
        Context context = MDApplication.getContext();
        for (Map.Entry<String, List<String>> file : files.entrySet()) {
            for (String path : file.getValue()) {
                // Example: /sdcard/a/b.png gives b.png; a path with no slash is used whole,
                // because lastIndexOf returns -1.
                String fileName = path.substring(path.lastIndexOf('/') + 1);
                // Guessed from the file extension, with application/octet-stream when the guess is
                // null.
                String type = URLConnection.guessContentTypeFromName(fileName);
                body.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + fileName + "\"\r\n"
                        + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n")
                        .getBytes("UTF-8"));
                InputStream in = MDModlueUtil.getPathStream(path, context);
                // A path that cannot be opened fails the whole request as a RequestError.
                if (in == null) {
                    throw new FileNotFoundException(path);
                }
                try {
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        body.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                }
                body.write("\r\n".getBytes("UTF-8"));
            }
        }
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return body.toByteArray();
    }

    /**
     * Example: {q: "a b", n: null} becomes q=a+b&n=, because URLEncoder turns spaces into + and a
     * null value is sent as empty.
     */
    private static String encodeParams(Map<String, String> params) throws IOException {
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            encoded.append(URLEncoder.encode(param.getKey(), "UTF-8"));
            encoded.append('=');
            encoded.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return encoded.toString();
    }

    private static Map<String, String> readHeaders(HttpURLConnection connection) {
        // Case-insensitive, so lookups such as get("Cache-Control") in HeaderParser match whatever
        // casing the server sends.
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection reports the status line under a null key, so that entry is
            // skipped.
            if (header.getKey() == null) {
                continue;
            }
            StringBuilder value = new StringBuilder();
            for (String part : header.getValue()) {
                if (value.length() > 0) {
                    // Repeated headers are joined with a comma and a space into one value.
                    value.append(", ");
                }
                value.append(part);
            }
            headers.put(header.getKey(), value.toString());
        }
        return headers;
    }
}
