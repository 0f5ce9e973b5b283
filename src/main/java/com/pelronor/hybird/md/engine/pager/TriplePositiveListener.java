/*
 * Reports a click on the last button of a three-button alert to its ButtonCallback as index 3,
 * ignoring the dialog arguments.
 */
package com.pelronor.hybird.md.engine.pager;

import android.content.DialogInterface;

class TriplePositiveListener implements DialogInterface.OnClickListener {

    private final ButtonCallback callback;

    TriplePositiveListener(ButtonCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onButtonClick(3);
    }

}
