/*
 * Applies a loaded bitmap, or else the view's default or error image, to a NetworkImageView.
 */
package com.pelronor.hybird.md.engine.net;

import com.pelronor.hybird.md.engine.net.RequestError;

class ImageViewListener implements ImageListener {
    final NetworkImageView imageView;
    private final boolean isInLayout;
    ImageViewListener(NetworkImageView imageView, boolean isInLayout) {
        this.imageView = imageView;
        this.isInLayout = isInLayout;
    }

    @Override
    public void onResponse(ImageContainer response, boolean isImmediate) {
        // A result delivered immediately during layout is posted through ImageDeliveryRunnable to
        // run after the current pass; that second call passes false and falls through.
        if (isImmediate && isInLayout) {
            this.imageView.post(new ImageDeliveryRunnable(this, response));
            return;
        }
        if (response.getBitmap() != null) {
            imageView.setImageBitmap(response.getBitmap());
        } else if (imageView.defaultImageResId != 0) {
            imageView.setImageResource(imageView.defaultImageResId);
        }
    }

    @Override
    public void onErrorResponse(RequestError error) {
        // An error image id of 0 means none was set, so the current drawable stays.
        if (imageView.errorImageResId != 0) {
            imageView.setImageResource(imageView.errorImageResId);
        }
    }
}
