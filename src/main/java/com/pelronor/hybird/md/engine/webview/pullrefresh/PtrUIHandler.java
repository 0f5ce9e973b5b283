package com.pelronor.hybird.md.engine.webview.pullrefresh;

/**
 * A view (header or footer) that follows the pull of an MDBrowser: reset (back at rest), prepare
 * (a pull starts), begin (refresh/load-more starts), complete (it ends), and each position change
 * with the pulled distance as a fraction of the header's (footer's) height.
 */
public interface PtrUIHandler {

    void onUIReset(MDBrowser frame);

    void onUIRefreshPrepare(MDBrowser frame);

    void onUIRefreshBegin(MDBrowser frame);

    void onUIRefreshComplete(MDBrowser frame);

    /**
     * A pull past the header's height gives more than 1, so an implementation that needs a
     * fraction clamps it.
     */
    void onUIPositionChange(MDBrowser frame, float percent);
}
