/*
 * Click handler that only dismisses its dialog; showUpdateDialog uses it as the cancel button of a
 * non-forced update.
 */
package com.pelronor.hybird.md.engine.net;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final AppUpdateManager updater;
    DismissClickListener(AppUpdateManager updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
