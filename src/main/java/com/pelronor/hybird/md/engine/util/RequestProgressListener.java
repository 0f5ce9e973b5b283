/*
 * Adapts the network layer's ProgressCallback to a RequestListener, passing each current/total
 * pair through unchanged.
 */
package com.pelronor.hybird.md.engine.util;

import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.net.ProgressCallback;

/**
 * Forwards the upload progress of a request. A null listener is allowed.
 */
class RequestProgressListener implements ProgressCallback {

    private final MDRequest request;
    private final RequestListener listener;

    RequestProgressListener(MDRequest request, RequestListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onProgress(int current, int total) {
        // With a null listener, progress reports do nothing.
        if (listener != null) {
            listener.onProgress(current, total);
        }
    }
}
