/*
 * ImageView that loads its image from a URL through an ImageLoader and tracks its one in-flight
 * request in imageContainer. setImageUrl stores the URL and loader, and onLayout tries again,
 * because loading waits until the view has a size or is wrap-content in both directions. Changing
 * the URL cancels the old request and shows the default image; detaching cancels and clears the
 * bitmap.
 */
package com.pelronor.hybird.md.engine.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class NetworkImageView extends ImageView {
    private String imageUrl;
    int defaultImageResId;
    int errorImageResId;
    private ImageLoader imageLoader;
    private ImageContainer imageContainer;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void showDefaultImage() {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageBitmap(null);
        }
    }

    /**
     * The loader is required before any load, because loadImageIfNeeded calls it directly.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.imageUrl = url;
        this.imageLoader = imageLoader;
        loadImageIfNeeded(false);
    }

    void loadImageIfNeeded(final boolean isInLayoutPass) {
        int width = this.getWidth();
        int height = this.getHeight();
        ScaleType scaleType = this.getScaleType();
        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        boolean isFullyWrapContent = wrapWidth && wrapHeight;
        // Example: width 0 and height 0 with only the width wrap-content returns here, while both
        // wrap-content continues and requests with both limits 0.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        // An empty URL drops any pending request and shows the default image.
        if (TextUtils.isEmpty(this.imageUrl)) {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            this.showDefaultImage();
            return;
        }

        // A request for the same URL is not started again; a different URL cancels the old request
        // and shows the default image first.
        if (imageContainer != null && imageContainer.getRequestUrl() != null) {
            if (imageContainer.getRequestUrl().equals(imageUrl)) {
                return;
            } else {
                this.imageContainer.cancelRequest();
                this.showDefaultImage();
            }
        }

        // A wrap-content side passes 0 as its limit instead of its measured size.
        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;

        // isInLayoutPass is passed on to the listener so that a result arriving synchronously
        // during onLayout is posted rather than applied at once.
        imageContainer = this.imageLoader.get(this.imageUrl, new ImageViewListener(this, isInLayoutPass), maxWidth, maxHeight, scaleType);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing imageContainer lets a later loadImageIfNeeded, for example after reattaching
        // and laying out again, start a new request instead of treating the old URL as in flight.
        if (this.imageContainer != null) {
            this.imageContainer.cancelRequest();
            this.setImageBitmap(null);
            this.imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNeeded(true);
    }

    public void setDefaultImageResId(int defaultImage) {
        this.defaultImageResId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        this.errorImageResId = errorImage;
    }
}
