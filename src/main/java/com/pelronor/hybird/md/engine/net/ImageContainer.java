/*
 * Handle returned to the caller of ImageLoader.get; the bitmap field is filled on the main thread
 * just before the final callback.
 */
package com.pelronor.hybird.md.engine.net;

import android.graphics.Bitmap;

/**
 * 一次图片加载：请求地址、加载好的图片，可取消。
 */
public class ImageContainer {
    Bitmap bitmap;
    private final String requestUrl;
    private final RequestTask<?> request;

    ImageContainer(String requestUrl, RequestTask<?> request) {
        this.requestUrl = requestUrl;
        this.request = request;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * Marks the request canceled, so no further callback arrives for this load.
     */
    public void cancelRequest() {
        request.cancel();
    }
}
