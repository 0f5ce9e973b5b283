/*
 * Update description: numeric version code, display name, download URL, checksum, message and
 * whether the update is forced.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * 应用更新信息（update.json）
 */
public class MDVersion {
    public int versionCode;
    public String versionName;
    public String downUrl;
    public String md5;
    public String msg;
    public boolean forceUpdate;
}
