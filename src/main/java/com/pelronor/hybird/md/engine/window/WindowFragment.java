/*
 * Base window fragment used by the navigator. Once its activity is created, it takes the
 * activity's WindowNavigator, gives its root view the theme background if it has none, and makes
 * that root clickable. Open and pop requests go through that navigator. Result codes and pending
 * arguments are kept in fields for the navigator and subclasses to read. Hide and show changes
 * become the onWindowShown and onWindowHidden hooks, and resume and pause report the window's tag
 * to analytics.
 */
package com.pelronor.hybird.md.engine.window;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.analytics.Analytics;
import com.pelronor.hybird.md.engine.util.AnimationUtil;

public class WindowFragment extends BaseFragment {
   public static final int STATE_NORMAL = 0;
   public static final int STATE_INVALID = -1;
   public static final int STATE_HIDDEN = 0;
   public static final int STATE_SHOWN = 1;
   public static final int STATE_PENDING = 2;
   public boolean transitioning;
   protected WindowNavigator navigator;
   private Bundle resultData;
   private Bundle pendingArgs;
   private int requestCode = 0;
   private int resultCode = 0;

   /**
    * Resolves android:windowBackground from the activity theme. The result is 0 when the theme
    * gives no resource, and the TypedArray is recycled before returning.
    */
   protected int getBackgroundResId() {
      TypedArray a = this.activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
      int resId = a.getResourceId(0, 0);
      a.recycle();
      return resId;
   }

   public WindowFragment findWindow(String name) {
      return this.navigator.findWindow(name);
   }

   protected void onWindowShown() {
   }

   protected void onWindowHidden() {
   }

   protected void onWindowResult(int requestCode, int resultCode, Bundle result) {
   }

   public void setResult(int resultCode, Bundle result) {
      this.resultCode = resultCode;
      this.resultData = result;
      Bundle args = this.getArguments();
      if(args == null) {
         args = new Bundle();
      }

      // These keys match WindowNavigator's ARG_RESULT_CODE and ARG_BUNDLE values.
      args.putInt("arg_result_code", this.resultCode);
      args.putBundle("arg_bundle", this.resultData);
   }

   public void setPendingArgs(Bundle bdl) {
      this.pendingArgs = bdl;
   }

   protected void applyDefaultBackground(View rootView) {
      if(rootView != null && rootView.getBackground() == null) {
         int bgRes = this.getBackgroundResId();
         rootView.setBackgroundResource(bgRes);
      }

   }

   /**
    * Stores the animation in a static AnimationUtil field shared by all windows, then opens with
    * request code 0. Code 0 never takes the navigator's restore check, which needs code 1.
    */
   public void openWithAnimation(WindowParam param) {
      AnimationUtil.currentWindowAnimation = param.animation;
      this.openWindowForResult(param, 0);
   }

   public void openWindowForResult(WindowParam param, int requestCode) {
      // Logs an analytics event named after the window, then opens through the throttled path.
      Analytics.logEvent(this.activity.getApplicationContext(), "openWin-------" + param.name);
      this.navigator.openWindowThrottled(param, 0, requestCode);
   }

   protected void onRestoreWindowState(Bundle args) {
   }

   public void openWindowReplace(WindowParam param) {
      // Performs the same steps as openWithAnimation.
      AnimationUtil.currentWindowAnimation = param.animation;
      this.openWindowForResult(param, 0);
   }

   public void onWindowPopped(String windowName) {
   }

   public void onWindowOpening(WindowParam param) {
   }

   public void setTransitioning(boolean transitioning) {
      this.transitioning = transitioning;
   }

   public boolean getTransitioning() {
      return this.transitioning;
   }

   public void popWindowBackStack() {
      // The flag stays true for the whole pop because the navigator pops synchronously here.
      // popOneLevel does nothing when one or no back stack entry remains.
      this.transitioning = true;
      this.navigator.popOneLevel(this.getFragmentManager(), true);
      this.transitioning = false;
   }

   public int getRequestCode() {
      return this.requestCode;
   }

   public int getResultCode() {
      return this.resultCode;
   }

   public Bundle getResultData() {
      return this.resultData;
   }

   public boolean consumesBackPress() {
      return false;
   }

   public Bundle getPendingArgs() {
      return this.pendingArgs;
   }

   public void popWindow() {
      this.navigator.popBackStack();
   }

   protected void adjustSoftInput() {
      WindowManager.LayoutParams params = this.activity.getWindow().getAttributes();
      // The whole softInputMode value is compared, so an adjust flag that is already set keeps the
      // state from being forced to hidden.
      if(params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
         this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      }

   }

   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      View rootView = this.getView();
      this.applyDefaultBackground(rootView);
      if(rootView != null) {
         // A clickable root consumes taps, so they do not reach windows stacked beneath it in the
         // same container.
         rootView.setClickable(true);
      }

      // Until this runs the navigator field is null, so findWindow, opening and popping must wait
      // for onActivityCreated.
      this.navigator = this.activity.getNavigator();
   }

   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      if(hidden) {
         this.onWindowHidden();
      } else {
         this.onWindowShown();
      }

   }

   public void onPause() {
      super.onPause();
      this.adjustSoftInput();
      Analytics.onPause(this.activity.getApplicationContext());
   }

   public void onResume() {
      super.onResume();
      // The tag is the window name that WindowNavigator gave the fragment, so analytics records
      // pages by window name.
      String pageName = this.getTag();
      Analytics.onResume(this.activity.getApplicationContext(), pageName);
   }
}
