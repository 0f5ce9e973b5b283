/*
 * Forwards each global layout pass of the watched view tree to its SoftKeyboardAssist, which
 * re-measures the visible window height.
 */
package com.pelronor.hybird.md.engine.util;

import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SoftKeyboardAssist owner;

    GlobalLayoutListener(SoftKeyboardAssist softKeyboardAssist) {
        owner = softKeyboardAssist;
    }

    @Override
    public void onGlobalLayout() {
        owner.adjustForKeyboard();
    }
}
