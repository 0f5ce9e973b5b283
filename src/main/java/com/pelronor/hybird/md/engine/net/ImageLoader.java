/*
 * Loads one image per call through the shared RequestQueue. get wires a new ImageRequest to a new
 * ImageContainer, fires the immediate callback that has no bitmap yet, then queues the request. On
 * a worker thread the bytes are decoded, optionally downsampled. On the main thread the bitmap is
 * stored in the container and the listener is called a second time.
 */
package com.pelronor.hybird.md.engine.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView.ScaleType;

/**
 * 通过 {@link RequestQueue} 加载网络图片并用 BitmapFactory 解码，供 {@link NetworkImageView} 使用。
 */
public class ImageLoader {
    private final RequestQueue requestQueue;

    public ImageLoader(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * 先以 isImmediate=true 回调一次（尚无图片），下载解码后再回调图片。
     *
     * @param maxWidth  需要的最大宽度，0 为不限；解码时按 2 的幂缩小但不小于所需尺寸
     * @param maxHeight 需要的最大高度，0 为不限
     * @param scaleType 图片在控件中的缩放方式（由控件自身完成）
     */
    public ImageContainer get(String requestUrl, ImageListener listener, int maxWidth, int maxHeight,
                              ScaleType scaleType) {
        ImageRequest request = new ImageRequest(requestUrl, listener, maxWidth, maxHeight);
        ImageContainer container = new ImageContainer(requestUrl, request);
        // Back-reference set before queuing, so dispatchResponse knows which container to fill.
        request.container = container;
        // Runs synchronously on the caller's thread before queuing, so the container still has no
        // bitmap.
        listener.onResponse(container, true);
        requestQueue.add(request);
        return container;
    }

    private static class ImageRequest extends RequestTask<Bitmap> {
        private final ImageListener listener;
        private final int maxWidth;
        private final int maxHeight;
        ImageContainer container;

        ImageRequest(String url, ImageListener listener, int maxWidth, int maxHeight) {
            super(METHOD_GET, url, listener);
            this.listener = listener;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            byte[] data = response.data;
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (maxWidth > 0 || maxHeight > 0) {
                options.inJustDecodeBounds = true;
                // This bounds-only pass fills outWidth and outHeight without allocating pixels.
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int width = options.outWidth;
                int height = options.outHeight;
                int sampleSize = 1;
                // Doubles the sample size while the next halving still meets both limits. Example:
                // 4000x3000 with limits 1000x1000 goes to 2, because 2000x1500 fits; halving again
                // gives 1000x750, which misses the height limit, so sampleSize stays 2.
                while ((maxWidth == 0 || width / (sampleSize * 2) >= maxWidth)
                        && (maxHeight == 0 || height / (sampleSize * 2) >= maxHeight)) {
                    sampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
            }
            // decodeByteArray gives null for undecodable data; that null becomes the result, and
            // dispatchResponse turns it into an error.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            return Response.success(bitmap, HeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void dispatchResponse(Object response) {
            if (response == null) {
                listener.onErrorResponse(new RequestError("Could not decode image: " + getUrl()));
                return;
            }
            container.bitmap = (Bitmap) response;
            listener.onResponse(container, false);
        }
    }
}
