/*
 * Consumes long presses on an MDWebview while its readOnly flag is set, which stops the default
 * long-press handling.
 */
package com.pelronor.hybird.md.engine.webview;

import android.view.View;

class MDWebviewLongClickListener implements View.OnLongClickListener {
    final MDWebview webview;

    MDWebviewLongClickListener(MDWebview webview) {
        this.webview = webview;
    }


    @Override
    public boolean onLongClick(View v) {
        return webview.readOnly;
    }
}
