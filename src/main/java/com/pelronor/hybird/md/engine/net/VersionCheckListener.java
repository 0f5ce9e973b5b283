/*
 * Handles the version check response: it parses the body into an MDVersion and shows the update
 * dialog when one is needed.
 */
package com.pelronor.hybird.md.engine.net;

import com.pelronor.hybird.md.engine.entity.MDVersion;
import com.pelronor.hybird.md.engine.log.Log;
import com.pelronor.hybird.md.engine.net.ResponseCallback;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;

class VersionCheckListener implements ResponseCallback<HttpResponse> {
    final AppUpdateManager updater;
    VersionCheckListener(AppUpdateManager updater) {
        this.updater = updater;
    }

    @Override
    public void onResponse(HttpResponse response) {
        // An empty body does nothing; otherwise the body is logged and the parsed descriptor is
        // stored in latestVersion.
        if (!MDTextUtil.isEmpty(response.body)) {
            Log.print(response.body);
            updater.latestVersion = MDGsonUtil.getInstance().fromJson(response.body, MDVersion.class);
            boolean needUpdate = updater.needsUpdate(this.updater.context.getApplicationContext(), updater.latestVersion);
            if (needUpdate) {
                // The dialog uses the manager's own context, because showing a dialog needs a
                // window token that the application context lacks.
                this.updater.showUpdateDialog(this.updater.context, this.updater.latestVersion);
            }
        }
    }
}
