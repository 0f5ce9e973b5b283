package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.view.View;

/**
 * Default check for a pull up: the content is at its bottom.
 */
public class PtrDefaultHandler2 {

    public static boolean checkContentCanBePulledUp(MDBrowser frame, View content, View footer) {
        // An argument of 1 asks about scrolling down, so false means the bottom is reached.
        return !content.canScrollVertically(1);
    }
}
