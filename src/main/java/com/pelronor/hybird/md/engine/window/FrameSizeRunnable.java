/*
 * Runnable that copies a browser view's current pixel height and width into its web view's frame
 * height and width.
 */
package com.pelronor.hybird.md.engine.window;

import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

class FrameSizeRunnable implements Runnable {
   final WindowFragment2 window;
   private final MDBrowser browser;

   FrameSizeRunnable(WindowFragment2 window, MDBrowser browser) {
      this.window = window;
      this.browser = browser;
   }

   /**
    * The sizes are read when this runs, so running it before layout stores 0 for both.
    */
   public void run() {
      this.browser.getMdWebview().setFrameHeight(this.browser.getHeight());
      this.browser.getMdWebview().setFrameWidth(this.browser.getWidth());
   }
}
