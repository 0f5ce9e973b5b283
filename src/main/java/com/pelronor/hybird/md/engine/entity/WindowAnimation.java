/*
 * Window transition settings kept in private fields behind plain getters and setters: type and
 * subtype strings, a duration in a long, and an int animation style.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * 窗口切换动画参数
 */
public class WindowAnimation {
    private String type;
    private String subType;
    private long duration;
    /**
     * An int style value separate from the type and subtype strings; zero when never set.
     */
    private int animationStyle;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getAnimationStyle() {
        return animationStyle;
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }
}
