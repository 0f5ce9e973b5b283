/*
 * Drives a stack of WindowFragment2 windows in one container of the activity's support fragment
 * manager. A window's name is used both as its fragment tag and as its back stack entry name, and
 * windowNames holds the same names in push order. Top and previous lookups read that list. Opening
 * is throttled: a window that already exists is reloaded if needed and popped back to, instead of
 * being added again. Named callbacks are sent to every web view of every window.
 */
package com.pelronor.hybird.md.engine.window;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.log.Log;
import com.pelronor.hybird.md.engine.util.AnimationUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.WebViewRegistry;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WindowNavigator {
   public static final String ARG_REQUEST_CODE = "arg_request_code";
   public static final String ARG_RESULT_CODE = "arg_result_code";
   public static final String ARG_BUNDLE = "arg_bundle";
   @SuppressLint("HandlerLeak")
   private Handler handler = new NavigationHandler(this);
   private MDActivity activity;
   private FragmentManager fragmentManager;
   private int containerId;
   /**
    * Kept in step with the fragment back stack. Each pop in this class removes names through
    * removeLastName or popWindowsAbove.
    */
   public LinkedList<String> windowNames;
   private static final int CLICK_INTERVAL_MS = 400;
   /**
    * Time of the last accepted open. It starts at 0, so the first open always passes.
    */
   private long lastOpenTime;

   public WindowNavigator(MDActivity activity, int containerId) {
      this.activity = activity;
      this.fragmentManager = activity.getSupportFragmentManager();
      this.containerId = containerId;
      this.windowNames = new LinkedList<>();
   }

   /**
    * The name is removed first. A sync pop takes effect before this returns; otherwise the pop is
    * queued.
    */
   private void popStack(boolean sync) {
      this.removeLastName();
      if(!sync) {
         this.fragmentManager.popBackStack();
      } else {
         this.fragmentManager.popBackStackImmediate();
      }

   }

   private boolean dispatchPendingArgs(Fragment fragment) {
      if(fragment instanceof WindowFragment) {
         WindowFragment baseFragment = (WindowFragment)fragment;
         baseFragment.onRestoreWindowState(baseFragment.getPendingArgs());
         return true;
      } else {
         return false;
      }
   }

   private boolean maybeRestoreWindow(WindowParam param, int requestCode) {
      WindowFragment2 existing = this.findWindow(param.name);
      // Pending args are dispatched only when the window exists, the request code is 1, and its
      // index in the fragment list equals the back stack count minus one. False is returned on
      // every path, so the caller still goes on to openWindow.
      if(existing != null && requestCode == 1 && this.fragmentManager.getFragments().indexOf(existing) == this.fragmentManager.getBackStackEntryCount() - 1) {
         this.dispatchPendingArgs(existing);
      }

      return false;
   }

   public Fragment findFragment(String name, FragmentManager manager) {
      return manager.findFragmentByTag(name);
   }

   public WindowFragment2 getTopWindow() {
      return (WindowFragment2)this.fragmentManager.findFragmentByTag(this.getTopName());
   }

   public WindowFragment2 findWindow(String name) {
      if(this.fragmentManager == null) {
         throw new RuntimeException("FragmentManager is null");
      } else {
         // Throws ClassCastException if the fragment with that tag is not a WindowFragment2.
         return (WindowFragment2)this.fragmentManager.findFragmentByTag(name);
      }
   }

   public void popOneLevel(FragmentManager manager) {
      this.popOneLevel(manager, false);
   }

   public void popOneLevel(FragmentManager manager, boolean sync) {
      // With one entry or none, nothing is popped, so the root window stays.
      if(manager.getBackStackEntryCount() > 1) {
         this.popStack(sync);
      }

   }

   public void openWindow(WindowParam param) {
      this.getFragments();
      // Example: opening "detail" over [root] adds a new WindowFragment2 tagged "detail", hides
      // root, and names the back stack entry "detail". Opening "root" again from [root, detail]
      // reloads root if its URL differs, then pops back to it.
      WindowFragment2 old = this.findWindow(param.name);
      if(old == null) {
         Log.d("old fragment:----" + param.name + "is null");
         // The top is read before the name is pushed. getTopWindow looks up the last name, so
         // reading it afterwards would ask for the new fragment, which has not been added yet.
         WindowFragment2 top = this.getTopWindow();
         this.pushWindowName(param.name);
         Bundle args = new Bundle();
         args.putParcelable("WindowParam", param);
         String name = param.name;
         // Only the window named root gets the isroot flag in its arguments.
         if(name.equals("root")) {
            args.putBoolean("isroot", true);
         }

         Fragment fragment = Fragment.instantiate(this.activity, WindowFragment2.class.getName(), args);
         FragmentTransaction transaction = this.fragmentManager.beginTransaction();
         transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
         transaction.add(this.containerId, fragment, name);
         if(top != null) {
            transaction.hide(top);
         }

         // The entry name equals the window name, which closeWindowByName relies on to pop back to
         // this window.
         transaction.addToBackStack(name);
         transaction.commit();
      } else {
         WindowFragment2 existingWindow = this.findWindow(param.name);
         // Reloads when forced, or when the current URL differs from the requested one. The window
         // is then brought to the top.
         if(param.reload || !TextUtils.equals(existingWindow.getMainWebview().getUrl(), param.realUrl)) {
            existingWindow.getMainWebview().loadUrl(param.realUrl);
         }

         this.closeWindowByName(param.name);
      }

   }

   // ignores open requests that follow the previous one within 400 ms
   public void openWindowThrottled(WindowParam param, int enterTransition, int requestCode) {
      long now = System.currentTimeMillis();
      // Example: after an accepted open at 1000, a call at 1300 is dropped and lastOpenTime stays
      // 1000, so a call at 1400 passes.
      if(now - this.lastOpenTime >= CLICK_INTERVAL_MS) {
         this.lastOpenTime = now;
         if(this.maybeRestoreWindow(param, requestCode)) {
            return;
         }

         this.openWindow(param);
      }

   }

   /**
    * Offers the named callback to each WindowFragment2's main web view, then to every frame
    * browser, then to every browser in every frame group. Other fragment types are skipped.
    */
   public void dispatchCallback(String name, String data) {
      List<Fragment> fragments = this.getFragments();
      if(fragments != null) {
         for(Fragment f : fragments) {
            if(f instanceof WindowFragment2) {
               WindowFragment2 frag = (WindowFragment2)f;
               this.invokeCallback(name, data, frag.getMainWebview());
               HashMap<String, MDBrowser> browsers = frag.getFrameBrowsers();
               if(browsers != null) {
                  for(Map.Entry<String, MDBrowser> entry : browsers.entrySet()) {
                     this.invokeCallback(name, data, entry.getValue().getMdWebview());
                  }
               }

               HashMap<String, HashMap<String, MDBrowser>> groupBrowsers = frag.getFrameGroupBrowsers();
               if(groupBrowsers != null) {
                  for(Map.Entry<String, HashMap<String, MDBrowser>> group : groupBrowsers.entrySet()) {
                     for(Map.Entry<String, MDBrowser> browser : group.getValue().entrySet()) {
                        this.invokeCallback(name, data, browser.getValue().getMdWebview());
                     }
                  }
               }
            }
         }
      }
   }

   public void invokeCallback(String name, String data, MDWebview mdWebview) {
      HashMap<String, CallbackInfo> callbacks = mdWebview.getCallbacks();
      // Only web views that registered a callback under this name receive it. The stored
      // CallbackInfo has its data replaced before sending, so it keeps the latest data.
      if(callbacks != null && callbacks.containsKey(name)) {
         CallbackInfo ci = callbacks.get(name);
         ci.data = data;
         mdWebview.callback(ci);
      }

   }

   public WindowFragment2 getPreviousWindow() {
      return (WindowFragment2)this.fragmentManager.findFragmentByTag(this.getPreviousName());
   }

   public String queryWindowValue(String windowName, String callbackName) {
      Fragment f = this.fragmentManager.findFragmentByTag(windowName);
      if(f != null && f instanceof WindowFragment2) {
         WindowFragment2 wf = (WindowFragment2)f;
         // The main web view's callback names are returned only when callbackName is empty. A
         // non-empty name, a missing window or another fragment type gives null.
         if(MDTextUtil.isEmpty(callbackName)) {
            return wf.getMainWebview().getCallbackNames();
         }
      }

      return null;
   }

   public void closeWindow(WindowParam param) {
      String windowName = param.name;
      this.closeWindowByName(windowName);
   }

   public void closeWindowByName(String windowName) {
      // Windows above the named one are released first. popBackStack with flags 0 then pops the
      // entries above the named one and leaves it on top; this pop is queued.
      this.popWindowsAbove(windowName);
      this.fragmentManager.popBackStack(windowName, 0);
   }

   public List<Fragment> getFragments() {
      return this.fragmentManager.getFragments();
   }

   public void setAnimationAndPop(WindowParam param) {
      // With no param or no animation, the animation already stored in AnimationUtil is left in
      // place.
      if(param != null && param.animation != null) {
         AnimationUtil.currentWindowAnimation = param.animation;
      }

      this.popBackStack();
   }

   public void pushWindowName(String name) {
      // A name already in the list is not added again, so it stays at the position where it was
      // first pushed.
      if(!this.windowNames.contains(name)) {
         this.windowNames.add(name);
      }

   }

   public void popBackStack() {
      this.popOneLevel(this.fragmentManager, true);
   }

   public boolean removeWindowName(String name) {
      return this.windowNames.remove(name);
   }

   public String getPreviousName() {
      String previous = null;
      // Example: for [root, a, b] this returns a; with fewer than two names it returns null.
      if(this.windowNames.size() - 2 >= 0) {
         previous = this.windowNames.get(this.windowNames.size() - 2);
      }

      return previous;
   }

   // releases every window stacked above the last one with this name; nothing if the name is absent
   public void popWindowsAbove(String windowName) {
      int size = this.windowNames.size();
      int lastIndex = size;

      for(int i = size - 1; i >= 0; --i) {
         String recycleName = this.windowNames.get(i);
         if(windowName.equals(recycleName)) {
            lastIndex = i;
            break;
         }
      }

      // Example: for [root, a, b, c] and "a", lastIndex is 1, so c and then b are removed, each
      // releasing its web views and its registry group.
      for(int i = size - 1; i > lastIndex; --i) {
         String recycleName = this.windowNames.remove(i);
         WindowFragment2 window = this.findWindow(recycleName);
         window.releaseWebviews();
         WebViewRegistry.removeGroup(recycleName);
      }
   }

   public String getTopName() {
      return this.windowNames.size() == 0?null:this.windowNames.getLast();
   }

   public void removeLastName() {
      if(this.windowNames.size() > 0) {
         this.windowNames.removeLast();
      }

   }
}
