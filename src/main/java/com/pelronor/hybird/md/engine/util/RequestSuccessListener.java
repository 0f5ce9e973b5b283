/*
 * Bridges an HTTP success callback to a RequestListener. When the response arrives, it first
 * unregisters the request by its tag in MDHttpUtil, then passes the response's result and body to
 * the listener, if one was given.
 */
package com.pelronor.hybird.md.engine.util;

import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.net.ResponseCallback;
import com.pelronor.hybird.md.engine.net.HttpResponse;

class RequestSuccessListener implements ResponseCallback<HttpResponse> {

    private final MDRequest request;
    private final RequestListener listener;

    RequestSuccessListener(MDRequest request, RequestListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onResponse(HttpResponse response) {
        MDHttpUtil.removeRequest(request.tag);
        if (listener != null) {
            listener.onSucess(response.result, response.body);
        }
    }
}
