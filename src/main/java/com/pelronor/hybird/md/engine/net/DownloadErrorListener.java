package com.pelronor.hybird.md.engine.net;

import android.widget.Toast;

import com.pelronor.hybird.md.engine.net.RawResponse;
import com.pelronor.hybird.md.engine.net.RawResponseCallback;

class DownloadErrorListener implements RawResponseCallback {
    final AppUpdateManager updater;

    DownloadErrorListener(AppUpdateManager updater) {
        this.updater = updater;
    }

    @Override
    public void onErrorResponse(RawResponse error) {
        updater.progressDialog.dismiss();
        Toast.makeText(updater.context.getApplicationContext(), "下载出错", Toast.LENGTH_LONG).show();
    }
}
