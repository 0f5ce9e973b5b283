package com.pelronor.hybird.md.engine.pager;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LayoutFactory {

    public static FrameLayout createLayout(Context context) {

        // 0xffffffff is -1, the value of ViewGroup.LayoutParams.MATCH_PARENT, so the default
        // layout fills its parent both ways.
        return createLayout(context, 0xffffffff, 0xffffffff);
    }

    public static FrameLayout createLayout(Context context, int width, int height) {

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        // A fully transparent background lets whatever sits beneath the layout show through.
        layout.setBackgroundColor(0x00000000);

        return layout;
    }

}
