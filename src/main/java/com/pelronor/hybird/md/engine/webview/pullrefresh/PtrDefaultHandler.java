package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.view.View;

/**
 * Default check for a pull down: the content is at its top.
 */
public class PtrDefaultHandler {

    public static boolean checkContentCanBePulledDown(MDBrowser frame, View content, View header) {
        // An argument of -1 asks about scrolling up, so false means the top is reached.
        return !content.canScrollVertically(-1);
    }
}
