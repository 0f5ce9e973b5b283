/*
 * Position, size and the four margins of a window or frame, each an int that is zero when unset.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * 窗口/frame 的位置与大小（dp）
 */
public class Rect {
    public int x;
    public int y;
    public int w;
    public int h;
    public int marginTop;
    public int marginLeft;
    public int marginBottom;
    public int marginRight;
}
