package com.pelronor.hybird.md.engine.entity;

/**
 * 导航栏按钮：type 为 img 或 txt
 */
public class NavBtnInfo {
    /**
     * Values other than img or txt are not rejected here.
     */
    public String type;
    public String imgType;
    public String text;
}
