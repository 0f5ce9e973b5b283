/*
 * Error callback for the version check that does nothing, so a failed check shows no message and
 * no dialog.
 */
package com.pelronor.hybird.md.engine.net;

import com.pelronor.hybird.md.engine.net.RequestError;
import com.pelronor.hybird.md.engine.net.RequestErrorCallback;

class SilentErrorListener implements RequestErrorCallback {
    final AppUpdateManager updater;
    SilentErrorListener(AppUpdateManager updater) {
        this.updater = updater;
    }

    @Override
    public void onErrorResponse(RequestError error) {
    }
}
