/*
 * Animation parameters for a frame, with scale and translation as point pairs; curve starts as
 * linear unless set.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * frame 动画参数
 */
public class FrameAnimation {
    public String name;
    public long duration;
    public String curve = "linear";
    public int repeatCount;
    public MDPoint scale;
    public MDPoint translation;
}
