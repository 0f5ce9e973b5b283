package com.pelronor.hybird.md.engine.util;

import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.net.ResponseCallback;

/**
 * Unregisters the download by its url before notifying, then passes the saved file path as data
 * with a null result object. A null listener is allowed.
 */
class DownloadSuccessListener implements ResponseCallback<String> {

    private final MDDownload download;
    private final RequestListener listener;

    DownloadSuccessListener(MDDownload download, RequestListener listener) {
        this.download = download;
        this.listener = listener;
    }

    @Override
    public void onResponse(String path) {
        // The download is unregistered first, so a listener that starts the same url again keeps
        // its new registration.
        MDHttpUtil.removeRequest(download.url);
        if (listener != null) {
            listener.onSucess(null, path);
        }
    }
}
