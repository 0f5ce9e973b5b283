/*
 * Loads ConfigInfo off the main thread through MDMainActivity.getConfigInfo, then hands the result
 * to applyConfig back on the main thread.
 */
package com.pelronor.hybird.md.engine.ui;

import android.os.AsyncTask;

import com.pelronor.hybird.md.engine.entity.ConfigInfo;

class ConfigLoadTask extends AsyncTask<Void, Void, ConfigInfo> {

        final MDMainActivity activity;

        private ConfigLoadTask(MDMainActivity activity) {
            this.activity = activity;
        }

        protected ConfigInfo loadConfig(Void... voids) {
            return activity.getConfigInfo();
        }

        @Override
        protected ConfigInfo doInBackground(Void... voids) {
            return loadConfig(voids);
        }

        protected void onConfigLoaded(ConfigInfo configInfo) {
            activity.applyConfig(configInfo);
        }

        @Override
        protected void onPostExecute(ConfigInfo configInfo) {
            // The result can be null when SD-card config is on but not ready; applyConfig then
            // only logs and returns.
            onConfigLoaded(configInfo);
        }
    }
