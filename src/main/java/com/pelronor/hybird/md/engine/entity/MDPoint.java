/*
 * Pair of float coordinates, used for the scale and translation values of frame animations.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * 二维坐标值
 */
public class MDPoint {
    public float x;
    public float y;
}
