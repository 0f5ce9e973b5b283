/*
 * A ViewPager whose swiping can be switched off at runtime. While canScroll is false it neither
 * intercepts nor handles touches, so pages stay put, children still get their touches, and
 * unhandled events go back up to the parent.
 */
package com.pelronor.hybird.md.engine.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class ScrollablePager extends ViewPager {

    private boolean canScroll = true;

    public ScrollablePager(Context context) {
        super(context);
    }

    public boolean getCanScroll() {
        return canScroll;
    }
    //不拦截事件

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short-circuit keeps the superclass from seeing any event while scrolling is
        // disabled, so it never starts a drag.
        return canScroll && super.onInterceptTouchEvent(ev);
    }
    //不消耗事件

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }


}
