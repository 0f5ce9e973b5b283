/*
 * Plain field holder for the application identity, version and signing values read from the
 * configuration.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * config.json 中的应用信息
 */
public class AppInfo {
    public String id;
    public String appName;
    public String version;
    public String useruid;
    public String appuid;
    public String signInfo;
}
