package com.pelronor.hybird.md.engine.util;

import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.net.RawResponse;
import com.pelronor.hybird.md.engine.net.RawResponseCallback;
import com.pelronor.hybird.md.engine.net.ResponseParser;

/**
 * Passes the error as text (ResponseParser.parseString), with a null result object, as
 * RequestErrorListener does; the download is unregistered by its url before the listener runs.
 */
class DownloadErrorListener implements RawResponseCallback {

    private final MDDownload download;
    private final RequestListener listener;

    DownloadErrorListener(MDDownload download, RequestListener listener) {
        this.download = download;
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(RawResponse response) {
        String resultData = ResponseParser.parseString(response);
        MDHttpUtil.removeRequest(download.url);
        if (listener != null) {
            listener.onSucess(null, resultData);
        }
    }
}
