/*
 * Handler that opens the WindowParam carried in each message's obj through
 * WindowNavigator.openWindow, which skips the open throttle.
 */
package com.pelronor.hybird.md.engine.window;

import android.os.Handler;
import android.os.Message;

import com.pelronor.hybird.md.engine.entity.WindowParam;

class NavigationHandler extends Handler {
   final WindowNavigator navigator;

   NavigationHandler(WindowNavigator navigator) {
      this.navigator = navigator;
   }

   public void handleMessage(Message msg) {
      this.navigator.openWindow((WindowParam)msg.obj);
   }
}
