/*
 * Field holder for application settings; the whitelist stays a raw Gson JsonArray, and unset
 * booleans are false.
 */
package com.pelronor.hybird.md.engine.entity;

import com.google.gson.JsonArray;

/**
 * config.json 中的应用设置
 */
public class AppSetting {
    public JsonArray whitelist;
    public boolean autoLaunch;
    public boolean debugMode;
    public String appOrientation;
    public boolean statusBarAppearance;
    public String windowBackground;
    public boolean showProgress;
}
