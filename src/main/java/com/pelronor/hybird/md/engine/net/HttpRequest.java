/*
 * Request whose result is the response body decoded as a string, together with the response
 * headers, wrapped in an HttpResponse and handed to one ResponseCallback. Headers and form
 * parameters come from an optional RequestParams. Without it, headers fall back to the base class
 * and getParams returns null.
 */
package com.pelronor.hybird.md.engine.net;

import com.pelronor.hybird.md.engine.net.NetworkResponse;
import com.pelronor.hybird.md.engine.net.ProgressCallback;
import com.pelronor.hybird.md.engine.net.RequestErrorCallback;
import com.pelronor.hybird.md.engine.net.RequestParams;
import com.pelronor.hybird.md.engine.net.RequestTask;
import com.pelronor.hybird.md.engine.net.Response;
import com.pelronor.hybird.md.engine.net.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class HttpRequest extends RequestTask {
    private final ResponseCallback<HttpResponse> listener;
    public HttpRequest(int method, String url, ResponseCallback<HttpResponse> listener,
                       RequestErrorCallback errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public HttpRequest(String url, ResponseCallback<HttpResponse> listener, RequestErrorCallback errorListener) {
        this(METHOD_GET, url, listener, errorListener);
    }

    /**
     * Sets url and params after the error-only base constructor, leaving the method as that
     * constructor set it.
     */
    public HttpRequest(String url, RequestParams params, ResponseCallback<HttpResponse> listener, RequestErrorCallback errorListener){
        super(errorListener);
        setUrl(url);
        setRequestParams(params);
        this.listener = listener;
    }

    /**
     * Same as the constructor above, plus a progress callback registered on the base request.
     */
    public HttpRequest(String url, RequestParams params, ResponseCallback<HttpResponse> listener, RequestErrorCallback errorListener, ProgressCallback progressListener){
        this(url, params, listener, errorListener);
        setProgressListener(progressListener);
    }

    @Override
    protected Response<HttpResponse> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes as UTF-8; the catch falls back to the platform default charset.
            parsed = new String(response.data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        HttpResponse resp = new HttpResponse();
        resp.body = parsed;
        resp.headers = response.headers;
        // Cache metadata for the queue comes from HeaderParser.parseCacheHeaders, built from the
        // same network response.
        return Response.success(resp, HeaderParser.parseCacheHeaders(response));
    }

    protected void deliverResponse(HttpResponse response) {
        this.listener.onResponse(response);
    }

    @Override
    protected void dispatchResponse(Object response) {
        // The base class passes the parsed result untyped; the cast holds because
        // parseNetworkResponse only produces HttpResponse.
        this.deliverResponse((HttpResponse) response);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Headers from RequestParams replace the base headers entirely rather than being merged
        // with them.
        if (getRequestParams() != null && getRequestParams().getHeaders() != null) {
            return getRequestParams().getHeaders();
        }
        return super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() {
        return getRequestParams() != null ? getRequestParams().getParams() :null;
    }
}
