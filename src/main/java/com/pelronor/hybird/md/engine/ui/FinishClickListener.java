/*
 * Dialog button handler that finishes the given BaseLoadedFinish whichever button is pressed.
 */
package com.pelronor.hybird.md.engine.ui;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener{

    final BaseLoadedFinish activity;

    FinishClickListener(BaseLoadedFinish activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
