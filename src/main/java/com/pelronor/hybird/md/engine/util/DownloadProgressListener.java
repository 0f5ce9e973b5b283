package com.pelronor.hybird.md.engine.util;

import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.net.ProgressCallback;

/**
 * Forwards the progress of a download (bytes written, total bytes). A null listener is allowed.
 */
class DownloadProgressListener implements ProgressCallback {

    private final MDDownload download;
    private final RequestListener listener;

    DownloadProgressListener(MDDownload download, RequestListener listener) {
        this.download = download;
        this.listener = listener;
    }

    @Override
    public void onProgress(int current, int total) {
        if (listener != null) {
            listener.onProgress(current, total);
        }
    }
}
