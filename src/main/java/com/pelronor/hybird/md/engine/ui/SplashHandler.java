/*
 * Handler that calls goToMain on its SplashActivity for any message, ignoring the message's
 * contents.
 */
package com.pelronor.hybird.md.engine.ui;

import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler {

    final SplashActivity activity;

    SplashHandler(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.goToMain();
    }
}
