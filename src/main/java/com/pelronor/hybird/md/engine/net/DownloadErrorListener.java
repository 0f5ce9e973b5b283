/*
 * On a failed APK download, closes the progress dialog and shows a long download error toast,
 * built on the application context so it does not rely on an Activity.
 */
package com.pelronor.hybird.md.engine.net;

import android.widget.Toast;

import com.pelronor.hybird.md.engine.net.RequestError;
import com.pelronor.hybird.md.engine.net.RequestErrorCallback;

class DownloadErrorListener implements RequestErrorCallback {
    final AppUpdateManager updater;

    DownloadErrorListener(AppUpdateManager updater) {
        this.updater = updater;
    }

    @Override
    public void onErrorResponse(RequestError error) {
        updater.progressDialog.dismiss();
        Toast.makeText(updater.context.getApplicationContext(), "下载出错", Toast.LENGTH_LONG).show();
    }
}
