package com.pelronor.hybird.md.engine.webview.pullrefresh;

/**
 * Which pulls an MDBrowser takes: none, down only (refresh), up only (load more) or both.
 */
public enum Mode {
    /**
     * NONE turns both pulls off; BOTH allows either direction.
     */
    NONE, REFRESH, LOAD_MORE, BOTH
}
