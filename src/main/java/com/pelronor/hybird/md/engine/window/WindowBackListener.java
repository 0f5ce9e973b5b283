/*
 * Click listener that forwards every click to the window's handleNavLeftClick, whatever view was
 * clicked.
 */
package com.pelronor.hybird.md.engine.window;

import android.view.View;

class WindowBackListener implements View.OnClickListener {
   final WindowFragment2 window;

   WindowBackListener(WindowFragment2 window) {
      this.window = window;
   }

   public void onClick(View v) {
      this.window.handleNavLeftClick();
   }
}
