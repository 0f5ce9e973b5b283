package com.pelronor.hybird.md.engine.entity;

import com.google.gson.JsonObject;

/**
 * widget 的 config.json 配置
 */
public class ConfigInfo {
    public AppInfo appInfo;
    /** 没有 appSetting 一节时为默认设置 */
    public AppSetting appSetting = new AppSetting();
    /**
     * Unlike appSetting, these have no default and may be null.
     */
    public String defaultSrc;
    public JsonObject thirdPartySDKConfig;
}
