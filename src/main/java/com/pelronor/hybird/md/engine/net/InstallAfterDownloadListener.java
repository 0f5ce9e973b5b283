/*
 * On a successful download, closes the progress dialog and passes the downloaded file to
 * installApk, which checks its signatures before opening the installer; the response string is not
 * used.
 */
package com.pelronor.hybird.md.engine.net;

import android.content.Context;

import com.pelronor.hybird.md.engine.net.ResponseCallback;

import java.io.File;

class InstallAfterDownloadListener implements ResponseCallback<String> {
    final AppUpdateManager updater;
    private final Context context;
    private final File apkFile;

    InstallAfterDownloadListener(AppUpdateManager updater, Context context, File apkFile) {
        this.updater = updater;
        this.context = context;
        this.apkFile = apkFile;
    }

    @Override
    public void onResponse(String response) {
        updater.progressDialog.dismiss();
        updater.installApk(context, apkFile);
    }
}
