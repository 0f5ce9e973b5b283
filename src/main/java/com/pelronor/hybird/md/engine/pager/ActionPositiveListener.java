/*
 * Reports a click on the second button of a two-button alert to its ButtonCallback as index 2,
 * ignoring the dialog arguments.
 */
package com.pelronor.hybird.md.engine.pager;

import android.content.DialogInterface;

class ActionPositiveListener implements DialogInterface.OnClickListener {

    private final ButtonCallback callback;

    ActionPositiveListener(ButtonCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onButtonClick(2);

    }

}
