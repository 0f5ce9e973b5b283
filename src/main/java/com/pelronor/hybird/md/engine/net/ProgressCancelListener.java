/*
 * Cancel button of the progress dialog: dismisses it and, unless the current download is missing
 * or already canceled, stops and cancels that download.
 */
package com.pelronor.hybird.md.engine.net;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnClickListener {
    final AppUpdateManager updater;
    ProgressCancelListener(AppUpdateManager updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (updater.downloadTask != null && !updater.downloadTask.isCanceled()) {
            updater.downloadTask.stopDownload();
            updater.downloadTask.cancel();
        }
    }
}
