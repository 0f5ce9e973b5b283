package com.pelronor.hybird.md.engine.webview.pullrefresh;

import com.pelronor.hybird.md.engine.context.MDApplication;

/**
 * dp to px with the application's display density.
 */
public class PtrLocalDisplay {

    public static int dp2px(float dp) {
        float density = MDApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5.
        return (int) (dp * density + 0.5f);
    }
}
