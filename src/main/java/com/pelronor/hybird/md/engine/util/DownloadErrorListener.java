package com.pelronor.hybird.md.engine.util;

import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.net.RequestError;
import com.pelronor.hybird.md.engine.net.RequestErrorCallback;
import com.pelronor.hybird.md.engine.net.ResponseParser;

/**
 * Passes the error as text (ResponseParser.parseString), with a null result object, as
 * RequestErrorListener does; the download is unregistered by its url before the listener runs.
 */
class DownloadErrorListener implements RequestErrorCallback {

    private final MDDownload download;
    private final RequestListener listener;

    DownloadErrorListener(MDDownload download, RequestListener listener) {
        this.download = download;
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(RequestError error) {
        // The error text is parsed, then the download is unregistered by url, and only then does
        // the listener run.
        String resultData = ResponseParser.parseString(error);
        MDHttpUtil.removeRequest(download.url);
        if (listener != null) {
            // Failure also arrives through onSucess, with the error text as data.
            listener.onSucess(null, resultData);
        }
    }
}
