/*
 * Touch listener that returns false for every action, so it never consumes a touch and the view's
 * normal handling goes on.
 */
package com.pelronor.hybird.md.engine.window;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class WindowTouchListener implements View.OnTouchListener {
   final WindowFragment2 window;

   WindowTouchListener(WindowFragment2 window) {
      this.window = window;
   }

   @SuppressLint({"ClickableViewAccessibility"})
   public boolean onTouch(View v, MotionEvent event) {
      switch(event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      default:
         return false;
      }
   }
}
