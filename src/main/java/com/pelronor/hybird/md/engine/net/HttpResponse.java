/*
 * Plain holder for the body, headers and extra result object of a text request.
 */
package com.pelronor.hybird.md.engine.net;

import java.util.Map;

/**
 * {@link HttpRequest} 的结果：响应体文本、响应头和附带的结果对象。
 */
public class HttpResponse {
    public String body;
    public Map<String, String> headers;
    public Object result;
}
