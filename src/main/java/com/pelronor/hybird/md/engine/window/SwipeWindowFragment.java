/*
 * Window fragment whose content view is wrapped in a SwipeBackLayout created in onCreate.
 * attachContent puts the content inside that layout and returns the layout as the view to show.
 * The wrapper is kept transparent, so the theme's default background goes onto the wrapped content
 * instead. Hiding the fragment also tells the layout to hide its fragment view.
 */
package com.pelronor.hybird.md.engine.window;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.pager.SwipeBackLayout;

public abstract class SwipeWindowFragment extends WindowFragment {
   private SwipeBackLayout gestureLayout;

   private void initGestureLayout() {
      this.gestureLayout = new SwipeBackLayout(this.activity);
      this.gestureLayout.setClickable(true);
      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
      this.gestureLayout.setLayoutParams(lp);
      this.gestureLayout.setBackgroundColor(Color.TRANSPARENT);
   }

   /**
    * Example: a plain root view with no background gets the theme background. A SwipeBackLayout
    * root passes that background to its first child, if that child has none.
    */
   @Override
   protected void applyDefaultBackground(View rootView) {
      if(rootView != null && !(rootView instanceof SwipeBackLayout) && rootView.getBackground() == null) {
         int bgRes = this.getBackgroundResId();
         rootView.setBackgroundResource(bgRes);
      } else if(rootView instanceof SwipeBackLayout) {
         View contentView = ((SwipeBackLayout)rootView).getChildAt(0);
         if(contentView != null && contentView.getBackground() == null) {
            int bgRes = this.getBackgroundResId();
            contentView.setBackgroundResource(bgRes);
         }
      }

   }

   protected View attachContent(View contentView) {
      this.gestureLayout.addWindowView(this, contentView);
      return this.gestureLayout;
   }

   /**
    * Needs onCreate to have run first, since the gesture layout is built there.
    */
   public void setSwipeEnabled(boolean enabled) {
      this.gestureLayout.setEnableGesture(enabled);
   }

   public SwipeBackLayout getGestureLayout() {
      return this.gestureLayout;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.initGestureLayout();
   }

   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      if(hidden && this.gestureLayout != null) {
         this.gestureLayout.hideFragmentView();
      }

   }
}
