package com.pelronor.hybird.md.engine.entity;

import com.google.gson.JsonObject;

/**
 * widget 的 config.json 配置
 */
public class ConfigInfo {
    public AppInfo appInfo;
    public AppSetting appSetting;
    public String defaultSrc;
    public JsonObject thirdPartySDKConfig;
}
