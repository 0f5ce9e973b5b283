/*
 * Dismisses its dialog and, when the manager holds a download that is not yet canceled, stops and
 * cancels it; the check keeps a second click from cancelling twice.
 */
package com.pelronor.hybird.md.engine.net;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener {
    final AppUpdateManager owner;
    CancelDownloadListener(AppUpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.owner.downloadTask != null && !this.owner.downloadTask.isCanceled()) {
            this.owner.downloadTask.stopDownload();
            this.owner.downloadTask.cancel();
        }
    }
}
