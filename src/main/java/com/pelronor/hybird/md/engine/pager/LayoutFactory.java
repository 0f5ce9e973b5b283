/*
 * Creates transparent FrameLayouts with plain ViewGroup layout params; the one-argument form fills
 * the parent in both directions.
 */
package com.pelronor.hybird.md.engine.pager;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LayoutFactory {

    public static FrameLayout createLayout(Context context) {

        return createLayout(context, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static FrameLayout createLayout(Context context, int width, int height) {

        FrameLayout layout = new FrameLayout(context);
        // These are generic ViewGroup params, so a parent of a more specific layout type may
        // convert them when the view is added.
        layout.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        layout.setBackgroundColor(Color.TRANSPARENT);

        return layout;
    }

}
