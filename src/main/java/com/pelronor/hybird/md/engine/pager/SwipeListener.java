package com.pelronor.hybird.md.engine.pager;

/**
 * Receives drag state, edge-touch and progress events from SwipeBackLayout.
 */
public interface SwipeListener {

    /**
     * Invoke when state change
     *
     * @param state      flag to describe scroll state
     */
    void onStateChanged(int state);

    /**
     * Invoke when edge touched
     *
     * @param edgeFlag edge flag describing the edge being touched
     */
    void onEdgeTouched(int edgeFlag);

    /**
     * Invoke when scroll progress changes
     *
     * @param scrollPercent scroll percent of this view
     */
    void onSlide(float scrollPercent);
}
