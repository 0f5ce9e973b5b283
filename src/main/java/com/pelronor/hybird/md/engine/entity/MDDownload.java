/*
 * Parameters of a download request: source URL, target path and a report flag.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * md.download 参数
 */
public class MDDownload {
    public String url;
    public String savePath;
    public boolean report;
}
