/*
 * Reports a click on the only button of a one-button alert to its ButtonCallback as index 1,
 * ignoring the dialog arguments.
 */
package com.pelronor.hybird.md.engine.pager;

import android.content.DialogInterface;

class AlertNeutralListener implements DialogInterface.OnClickListener {

    private final ButtonCallback callback;

    AlertNeutralListener(ButtonCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onButtonClick(1);
    }

}
