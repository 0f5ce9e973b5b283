/*
 * Click listener that forwards every click to the window's handleNavRightClick, whatever view was
 * clicked.
 */
package com.pelronor.hybird.md.engine.window;

import android.view.View;

class WindowClickListener implements View.OnClickListener {
   final WindowFragment2 window;

   WindowClickListener(WindowFragment2 window) {
      this.window = window;
   }

   public void onClick(View v) {
      this.window.handleNavRightClick();
   }
}
