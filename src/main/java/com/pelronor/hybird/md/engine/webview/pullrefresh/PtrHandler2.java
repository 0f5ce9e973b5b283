package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.view.View;

/**
 * Asked by MDBrowser whether its content may be pulled down / up, and told when a refresh or a
 * load-more begins.
 */
public interface PtrHandler2 {

    /**
     * Returning false from either check keeps that pull from starting.
     */
    boolean checkCanDoRefresh(MDBrowser frame, View content, View header);

    boolean checkCanDoLoadMore(MDBrowser frame, View content, View footer);

    void onRefreshBegin(MDBrowser frame);

    void onLoadMoreBegin(MDBrowser frame);
}
