/*
 * Reports a click on the first button of a two-button prompt to its ButtonCallback as index 1,
 * ignoring the dialog arguments.
 */
package com.pelronor.hybird.md.engine.pager;

import android.content.DialogInterface;

class PromptNegativeListener implements DialogInterface.OnClickListener {

    private final ButtonCallback callback;

    PromptNegativeListener(ButtonCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onButtonClick(1);
    }

}
