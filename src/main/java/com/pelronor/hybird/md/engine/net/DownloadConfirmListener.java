/*
 * Handles the update dialog's confirm button. It closes the dialog, then either installs an APK
 * already on disk or starts a new download, as needsDownload decides.
 */
package com.pelronor.hybird.md.engine.net;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.entity.MDVersion;
import com.pelronor.hybird.md.engine.log.DebugLog;

import java.io.File;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final AppUpdateManager updater;
    private final MDVersion version;

    DownloadConfirmListener(AppUpdateManager updater, MDVersion version) {
        this.updater = updater;
        this.version = version;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // An empty download address only logs a message; the dialog is already closed, so the
        // update ends there.
        if (!TextUtils.isEmpty(version.downUrl)) {
            boolean needDownload = updater.needsDownload(updater.context, version);
            if (!needDownload) {
                File f = updater.getApkFile(updater.context);
                updater.installApk(updater.context, f);
            } else {
                // The progress dialog is created before the download is queued because the
                // download listeners dismiss and update it.
                updater.showProgressDialog(updater.context);
                updater.startDownload(updater.context, version.downUrl);
            }
        } else {
            DebugLog.print("版本更新,下载地址为空");
        }
    }
}
