package com.pelronor.hybird.md.engine.entity;

/**
 * frame 相对另一个 frame 的层级：type 为 above 或 below
 */
public class FrameRelation {
    public String name;
    /**
     * Values other than above or below are not rejected here.
     */
    public String type;
}
