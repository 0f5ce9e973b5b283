/*
 * Click listener that sends each click to the window's handleNavRightClick, regardless of the
 * clicked view.
 */
package com.pelronor.hybird.md.engine.window;

import android.view.View;

class WindowTitleClickListener implements View.OnClickListener {
   final WindowFragment2 window;

   WindowTitleClickListener(WindowFragment2 window) {
      this.window = window;
   }

   public void onClick(View v) {
      this.window.handleNavRightClick();
   }
}
