/*
 * Unpacks the bundled web resources off the main thread. Back on the main thread, it either
 * records the app version and starts the main screen, or finishes SplashActivity when extraction
 * failed.
 */
package com.pelronor.hybird.md.engine.ui;

import android.os.AsyncTask;

import com.pelronor.hybird.md.engine.unzip.WidgetLoader;
import com.pelronor.hybird.md.engine.util.DeviceUtil;
import com.pelronor.hybird.md.engine.util.PreferenceUtil;

/**
 * 解压线程
 */
class WidgetExtractTask extends AsyncTask<Void, Void, Boolean> {

    final SplashActivity activity;

    WidgetExtractTask(SplashActivity activity) {
        this.activity = activity;
    }

    protected Boolean extractWidgets(Void... voids) {
        return WidgetLoader.extractWidgets(activity.getApplicationContext());
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return extractWidgets(voids);
    }

    protected void onExtracted(Boolean extracted) {
        // The version is saved only after a successful unpack, so a failure leaves the stored
        // version unchanged.
        if (extracted) {
            // 保存当前版本号
            PreferenceUtil.saveWdgVersion(
                    activity.getApplicationContext(),
                    DeviceUtil
                            .getVersionName(activity.getApplicationContext()));
            activity.startMain();
        } else
            activity.finish();
    }

    @Override
    protected void onPostExecute(Boolean extracted) {
        onExtracted(extracted);
    }
}
