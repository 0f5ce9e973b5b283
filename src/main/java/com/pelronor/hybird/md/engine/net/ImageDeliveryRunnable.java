/*
 * Posted to the view's queue to re-deliver an image container to its listener with isImmediate
 * false, so the listener takes its normal display path.
 */
package com.pelronor.hybird.md.engine.net;

class ImageDeliveryRunnable implements Runnable {
    final ImageViewListener listener;
    private final ImageContainer response;
    ImageDeliveryRunnable(ImageViewListener listener, ImageContainer response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        listener.onResponse(this.response, false);
    }
}
