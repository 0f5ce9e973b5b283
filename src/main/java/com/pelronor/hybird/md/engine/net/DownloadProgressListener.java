/*
 * Turns byte counts into a whole percentage for the progress dialog when one exists.
 */
package com.pelronor.hybird.md.engine.net;

import com.pelronor.hybird.md.engine.net.ProgressCallback;

class DownloadProgressListener implements ProgressCallback {
    final AppUpdateManager updater;

    DownloadProgressListener(AppUpdateManager updater) {
        this.updater = updater;
    }

    @Override
    public void onProgress(int current, int total) {
        if (updater.progressDialog != null) {
            // The long cast avoids int overflow: 30,000,000 × 100 exceeds the int range, while in
            // long it gives 3,000,000,000 / 60,000,000 = 50.
            int progress = (int) ((long) current * 100 / total);
            updater.progressDialog.setProgress(progress);
        }
    }
}
