/*
 * Base activity for the hybrid window stack. On creation it fixes the visibility of fragments the
 * system recreated, builds a WindowNavigator on the subclass's container id, and starts analytics
 * tracking. Finding, opening and popping windows are all forwarded to that navigator, so they work
 * only after onCreate. Back presses are handled in this order: the top window, then the fragment
 * back stack, then the root window's web history, then a two-press exit. On destroy, the web view
 * registry is cleared and each web view held by the root window is destroyed.
 */
package com.pelronor.hybird.md.engine.window;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.analytics.Analytics;
import com.pelronor.hybird.md.engine.pager.ToastHelper;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.SignatureUtil;
import com.pelronor.hybird.md.engine.webview.WebViewRegistry;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MDActivity extends FragmentActivity {
   private WindowNavigator windowNavigator;
   private long lastBackPressTime = 0L;

   /**
    * Destroys the root window's main web view, then each frame browser's web view, then each
    * browser in every frame group. A null frame map or group map is skipped.
    */
   private void recycleWebViews() {
      WindowFragment2 rootWindow = this.findWindow("root");
      WebViewRegistry.destroyWebview(rootWindow.getMainWebview());
      HashMap<String, MDBrowser> frameBrowsers = rootWindow.getFrameBrowsers();
      if(frameBrowsers != null) {
         for(Map.Entry<String, MDBrowser> entry : frameBrowsers.entrySet()) {
            WebViewRegistry.destroyWebview(entry.getValue().getMdWebview());
         }
      }

      HashMap<String, HashMap<String, MDBrowser>> frameGroupBrowsers = rootWindow.getFrameGroupBrowsers();
      if(frameGroupBrowsers != null) {
         for(Map.Entry<String, HashMap<String, MDBrowser>> group : frameGroupBrowsers.entrySet()) {
            for(Map.Entry<String, MDBrowser> browser : group.getValue().entrySet()) {
               WebViewRegistry.destroyWebview(browser.getValue().getMdWebview());
            }
         }
      }

   }

   public WindowFragment2 findWindow(String name) {
      return this.windowNavigator.findWindow(name);
   }

   protected void restoreFragments(Bundle savedInstanceState) {
      if(savedInstanceState != null) {
         List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
         if(fragments == null || fragments.size() <= 0) {
            return;
         }

         boolean isFoundVisible = false;
         FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

         // only the topmost restored fragment stays visible
         for(int i = fragments.size() - 1; i >= 0; --i) {
            Fragment fragment = fragments.get(i);
            // Null slots are skipped, so the last non-null fragment is the one shown. All show and
            // hide calls go into one committed transaction.
            if(fragment != null) {
               if(!isFoundVisible) {
                  transaction.show(fragments.get(i));
                  isFoundVisible = true;
               } else {
                  transaction.hide(fragments.get(i));
               }
            }
         }

         transaction.commit();
      }

   }

   public void openWindow(WindowParam param) {
      this.windowNavigator.openWindowThrottled(param, 0, 0);
   }

   protected abstract int getContainerId();

   public WindowNavigator getNavigator() {
      return this.windowNavigator;
   }

   public WindowFragment2 getCurrentWindow() {
      return this.windowNavigator.getTopWindow();
   }

   public void popCurrentWindow() {
      this.windowNavigator.popBackStack();
   }

   public void onBackPressed() {
      WindowFragment current = this.getCurrentWindow();
      // A window whose consumesBackPress returns true handles the press itself, and nothing else
      // happens.
      if(current != null && current.consumesBackPress()) {
         return;
      }

      int stackCount = this.getSupportFragmentManager().getBackStackEntryCount();
      // More than one entry means some window sits above root, so the top one is popped; the root
      // entry itself is never popped here.
      if(stackCount > 1) {
         this.windowNavigator.popBackStack();
      } else {
         WebView webView = this.windowNavigator.findWindow("root").getMainWebview();
         if(webView.canGoBack()) {
            webView.goBack();
         } else if(System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
            // Example: with no web history and lastBackPressTime at 0, a press at 10000 ms shows
            // the toast and records 10000. A following press at 11500 finishes the activity,
            // because 1500 is not over 2000.
            ToastHelper.show("再按一次返回退出程序");
            this.lastBackPressTime = System.currentTimeMillis();
         } else {
            this.finish();
         }
      }

   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.restoreFragments(savedInstanceState);
      // Built after super.onCreate and after the fragments are restored, since it reads the
      // support fragment manager; calls routed through the navigator before this point meet a null
      // field.
      this.windowNavigator = new WindowNavigator(this, this.getContainerId());
      Analytics.init(this, "http://203.0.113.10:9089/md_count/index.php?/ums", SignatureUtil.getAppKey(this.getApplicationContext()));
      Analytics.setDebug(false);
      Analytics.bindActivity(this);
      Analytics.trackActivity(this);
   }

   protected void onDestroy() {
      WebViewRegistry.clearAll();
      this.recycleWebViews();
      super.onDestroy();
   }

   protected void onPause() {
      super.onPause();
      // The foreground flag is cleared on pause and set on resume, so it follows whether this
      // activity is in front.
      MDModlueUtil.setAppForeground(false);
   }

   protected void onResume() {
      super.onResume();
      MDModlueUtil.setAppForeground(true);
   }
}
