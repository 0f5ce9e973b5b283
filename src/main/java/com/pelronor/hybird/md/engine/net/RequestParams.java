/*
 * Collects the form fields, file paths and headers for one request, each kept in insertion order
 * by a LinkedHashMap. RequestQueue.writeBody reaches getFiles through the task and uses it to
 * choose a multipart body over a urlencoded one.
 */
package com.pelronor.hybird.md.engine.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 请求参数：表单字段、上传文件（fs://、wgt:// 或本地路径）和请求头。
 * 有文件时以 multipart/form-data 发送。
 */
public class RequestParams {
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    /**
     * One key can hold several paths; each path becomes its own multipart part under the same
     * field name.
     */
    private final Map<String, List<String>> files = new LinkedHashMap<String, List<String>>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void addValue(String key, String value) {
        // A repeated key replaces the earlier value but keeps its original position.
        values.put(key, value);
    }

    public void addFile(String key, String path) {
        List<String> paths = files.get(key);
        if (paths == null) {
            paths = new ArrayList<String>();
            files.put(key, paths);
        }
        paths.add(path);
    }

    public void addFileList(HashMap<String, Set<String>> fileList) {
        for (Map.Entry<String, Set<String>> entry : fileList.entrySet()) {
            for (String path : entry.getValue()) {
                addFile(entry.getKey(), path);
            }
        }
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Returns the live map, so changes made by the caller affect this object.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return values;
    }

    Map<String, List<String>> getFiles() {
        return files;
    }
}
