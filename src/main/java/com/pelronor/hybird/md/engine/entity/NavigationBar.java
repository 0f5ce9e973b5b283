/*
 * Navigation bar settings: title, background and text colours, and optional left and right
 * buttons.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * 窗口导航栏参数
 */
public class NavigationBar {
    public String title;
    public String background;
    public String textColor;
    public NavBtnInfo leftBtn;
    public NavBtnInfo rightBtn;
}
