/*
 * Activity base that wraps its content in a SwipeBackLayout with the gesture turned on. The layout
 * is built in onCreate and attached to the activity in onPostCreate, after the subclass has had
 * onCreate to set its content. The window and decor view backgrounds are cleared to transparent
 * before the layout is made.
 */
package com.pelronor.hybird.md.engine.window;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.pager.SwipeBackLayout;

public abstract class MDSwipeBackActivity extends MDActivity {
   private SwipeBackLayout swipeLayout;

   private void initSwipeLayout() {
      this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      this.getWindow().getDecorView().setBackgroundDrawable(null);
      this.swipeLayout = new SwipeBackLayout(this.getApplicationContext());
      this.swipeLayout.setEnableGesture(true);
      this.swipeLayout.setId(65537);
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
      this.swipeLayout.setLayoutParams(layoutParams);
   }

   private void attachSwipeLayout() {
      this.swipeLayout.attachToActivity(this);
   }

   public SwipeBackLayout getSwipeLayout() {
      return this.swipeLayout;
   }

   /**
    * Only valid after onCreate; before that the layout field is still null.
    */
   public void setSwipeEnabled(boolean enabled) {
      this.swipeLayout.setEnableGesture(enabled);
   }

   public View findViewById(int id) {
      // If the activity's own lookup returns null, the search falls back to the swipe layout and
      // its children.
      View v = super.findViewById(id);
      if(v == null && this.swipeLayout != null) {
         v = this.swipeLayout.findViewById(id);
      }

      return v;
   }

   protected void onCreate(Bundle savedInstance) {
      super.onCreate(savedInstance);
      this.initSwipeLayout();
   }

   protected void onPostCreate(Bundle savedInstance) {
      super.onPostCreate(savedInstance);
      this.attachSwipeLayout();
   }
}
