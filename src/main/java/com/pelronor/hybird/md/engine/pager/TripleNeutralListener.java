/*
 * Reports a click on the middle button of a three-button alert to its ButtonCallback as index 2,
 * ignoring the dialog arguments.
 */
package com.pelronor.hybird.md.engine.pager;

import android.content.DialogInterface;

class TripleNeutralListener implements DialogInterface.OnClickListener {

    private final ButtonCallback callback;

    TripleNeutralListener(ButtonCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onButtonClick(2);
    }

}
