package com.pelronor.hybird.md.engine.util;

import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.net.RequestError;
import com.pelronor.hybird.md.engine.net.RequestErrorCallback;
import com.pelronor.hybird.md.engine.net.ResponseParser;

/**
 * Passes the error as text (ResponseParser.parseString), with a null result object, in contrast to
 * RequestSuccessListener; the request is unregistered before the listener runs.
 */
class RequestErrorListener implements RequestErrorCallback {

    private final MDRequest request;
    private final RequestListener listener;

    RequestErrorListener(MDRequest request, RequestListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(RequestError error) {
        // The error text is parsed before the request is unregistered by tag, and both happen
        // before the listener runs.
        String resultData = ResponseParser.parseString(error);
        MDHttpUtil.removeRequest(request.tag);
        if (listener != null) {
            // Failure is reported through onSucess with a null result and the error text as data.
            listener.onSucess(null, resultData);
        }
    }
}
