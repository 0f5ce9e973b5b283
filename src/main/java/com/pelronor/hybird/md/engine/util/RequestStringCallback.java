package com.pelronor.hybird.md.engine.util;

import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.net.RawResponse;
import com.pelronor.hybird.md.engine.net.RawResponseCallback;
import com.pelronor.hybird.md.engine.net.request.ResponseParser;

/**
 * Passes the raw body parsed as a string, with a null result object, in contrast to
 * RequestSuccessCallback; the request is unregistered before the listener runs.
 */
class RequestStringCallback implements RawResponseCallback {

    private final MDRequest request;
    private final RequestListener listener;

    RequestStringCallback(MDRequest request, RequestListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onResponse(RawResponse response) {
        String resultData = ResponseParser.parseString(response);
        MDHttpUtil.removeRequest(request.tag);
        if (listener != null) {
            listener.onSucess(null, resultData);
        }
    }
}
