package com.pelronor.hybird.md.engine.net;

import com.pelronor.hybird.md.engine.net.RawResponse;
import com.pelronor.hybird.md.engine.net.RawResponseCallback;

class SilentErrorListener implements RawResponseCallback {
    final AppUpdateManager updater;
    SilentErrorListener(AppUpdateManager updater) {
        this.updater = updater;
    }

    @Override
    public void onErrorResponse(RawResponse error) {
    }
}
