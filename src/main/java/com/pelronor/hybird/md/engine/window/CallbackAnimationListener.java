/*
 * Animation listener that, when an animation ends, passes a stored CallbackInfo to the callback
 * method of one browser's web view. The start and repeat events do nothing.
 */
package com.pelronor.hybird.md.engine.window;

import android.view.animation.Animation;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

class CallbackAnimationListener implements Animation.AnimationListener {
   final WindowFragment2 window;
   private final MDBrowser browser;
   private final CallbackInfo callbackInfo;

   CallbackAnimationListener(WindowFragment2 window, MDBrowser browser, CallbackInfo callbackInfo) {
      this.window = window;
      this.browser = browser;
      this.callbackInfo = callbackInfo;
   }

   public void onAnimationStart(Animation animation) {
   }

   public void onAnimationRepeat(Animation animation) {
   }

   /**
    * The callback is sent only after the animation has completed, not when it starts.
    */
   public void onAnimationEnd(Animation animation) {
      this.browser.getMdWebview().callback(this.callbackInfo);
   }
}
