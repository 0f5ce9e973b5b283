/*
 * Drives an edge swipe-to-go-back gesture for SwipeBackLayout through ViewDragHelper callbacks,
 * keeping all shared state on the owner: trackingEdges, slideProgress, fragment and listeners. A
 * drag starts in tryCaptureView only when the pointer touched an enabled edge; that call records
 * the tracked edge and makes the page underneath visible. While the view moves,
 * onViewPositionChanged turns its offset into slideProgress and notifies listeners. Once progress
 * passes 1, it pops the window back stack or finishes the activity. onViewReleased chooses between
 * settling fully off screen and snapping back to 0.
 */
package com.pelronor.hybird.md.engine.pager;

import android.support.v4.app.Fragment;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;

import com.pelronor.hybird.md.engine.window.WindowFragment;

import java.util.List;

class SwipeBackCallback extends ViewDragHelper.Callback {

    /**
     * Layout whose fields this callback reads and writes; the callback keeps no other state.
     */
    final SwipeBackLayout owner;

    SwipeBackCallback(SwipeBackLayout owner) {
        this.owner = owner;
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        // Starting from 0 means that with no tracked edge the view cannot move sideways.
        int ret = 0;
        if ((owner.trackingEdges & ViewDragHelper.EDGE_LEFT) != 0) {
            // A left-edge swipe may only move the view right, between 0 and its width; with width
            // 1000, a raw left of -30 clamps to 0 and 1200 clamps to 1000.
            ret = Math.min(child.getWidth(), Math.max(left, 0));
        } else if ((owner.trackingEdges & ViewDragHelper.EDGE_RIGHT) != 0) {
            // A right-edge swipe mirrors this, keeping left between minus the width and 0.
            ret = Math.min(0, Math.max(left, -child.getWidth()));
        }
        return ret;
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        // Swiping is allowed when a window is being swiped, or for the activity when its fragment
        // back stack holds exactly one entry. A range of 1 is enough because ViewDragHelper only
        // needs a value above 0; returning 0 disables the horizontal drag.
        if (owner.swipeWindow != null || (owner.activity!=null&&owner.activity.getSupportFragmentManager().getBackStackEntryCount()==1)) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onEdgeTouched(int edgeFlags, int pointerId) {
        super.onEdgeTouched(edgeFlags, pointerId);
        // Only edges enabled in edgeOrientation are tracked, so a touch on any other edge leaves
        // trackingEdges unchanged.
        if ((owner.edgeOrientation & edgeFlags) != 0) {
            owner.trackingEdges = edgeFlags;
        }
    }

    @Override
    public void onViewDragStateChanged(int state) {
        super.onViewDragStateChanged(state);
        // Forwards each drag state change (idle, dragging or settling) to every registered
        // listener.
        if (owner.listeners != null && !owner.listeners.isEmpty()) {
            for (SwipeListener listener : owner.listeners) {
                listener.onStateChanged(state);
            }
        }
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        super.onViewPositionChanged(changedView, left, top, dx, dy);
        if ((owner.trackingEdges & ViewDragHelper.EDGE_LEFT) != 0) {
            // Progress counts the shadow width, so with width 1000 and shadow 20, an offset of
            // 510 gives 0.5.
            owner.slideProgress = Math.abs((float) left / (owner.getWidth() +
                    owner.leftShadow.getIntrinsicWidth()));
        } else if ((owner.trackingEdges & ViewDragHelper.EDGE_RIGHT) != 0) {
            // The right-edge ratio divides by the content view's width, not the layout's, plus the
            // right shadow.
            owner.slideProgress = Math.abs((float) left / (owner.contentView.getWidth() +
                    owner.rightShadow.getIntrinsicWidth()));
        }
        // Requests a redraw so the layout is drawn again with the new progress.
        owner.invalidate();

        //滑动，监听设置
        if (owner.listeners != null && !owner.listeners.isEmpty()) {
            // onSlide fires only during a user drag and only for progress in (0, 1], so the settle
            // animation and any overshoot past 1 are never reported.
            if (owner.dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING
                    && owner.slideProgress <= 1 && owner.slideProgress > 0) {
                for (SwipeListener listener : owner.listeners) {
                    listener.onSlide(owner.slideProgress);
                }
            }
        }

        // A drag alone cannot pass 1, because clamping caps left at the width (1000 / 1020 with
        // shadow 20). Only the settle target from onViewReleased, 1000 + 20 + 10 = 1030, gives
        // 1030 / 1020 ≈ 1.01, and that completes the back action.
        if (owner.slideProgress > 1) {
            if (owner.swipeWindow != null) {

                // transitioning is true only while the pop below runs and is cleared straight
                // after it.
                if(owner.fragment instanceof WindowFragment){
                    ((WindowFragment)owner.fragment).transitioning=true;
                }

                // Progress can stay above 1 across several position updates. The detached check
                // here and the isFinishing check below stop the pop or the finish from running
                // again.
                if (!owner.swipeWindow.isDetached()) {
                    owner.swipeWindow.popWindowBackStack();
                }
                if(owner.fragment instanceof WindowFragment){
                    ((WindowFragment)owner.fragment).transitioning=false;
                }
            } else if(!owner.activity.isFinishing()){
                owner.activity.finish();
                // Zero animations mean no second transition plays after the swipe has already
                // moved the page off screen.
                owner.activity.overridePendingTransition(0,0);
            }
        }
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        final int childWidth = releasedChild.getWidth();
        int left = 0;
        if ((owner.trackingEdges & ViewDragHelper.EDGE_LEFT) != 0) {
            // Because && binds tighter than ||, any rightward fling closes and any leftward fling
            // snaps back, whatever the progress. A release with zero velocity closes only past
            // scrollThreshold. For example, with threshold 0.3, progress 0.5, width 1000 and
            // shadow 20, the target is 1030.
            left = xvel > 0 || xvel == 0 && owner.slideProgress > owner.scrollThreshold
                    ?
                    childWidth + owner.leftShadow.getIntrinsicWidth() + 10
                    : 0;
        } else if ((owner.trackingEdges & ViewDragHelper.EDGE_RIGHT) != 0) {
            // This mirrors the left case: a leftward fling, or a still release past the threshold,
            // settles at -(width + shadow + 10), otherwise at 0.
            left = xvel < 0 || xvel == 0 && owner.slideProgress > owner.scrollThreshold
                    ? -(childWidth + owner.rightShadow.getIntrinsicWidth() + 10)
                    : 0;
        }
        // settleCapturedViewAt only starts the animation, which needs later frames to advance;
        // invalidate asks for the next one.
        owner.dragHelper.settleCapturedViewAt(left, 0);
        owner.invalidate();
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        // Capture happens only when this pointer went down on an edge enabled in edgeOrientation.
        boolean ret = owner.dragHelper.isEdgeTouched(owner.edgeOrientation, pointerId);
        if (ret) {
            // If both edges report a touch, the left edge wins.
            if (owner.dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId)) {
                owner.trackingEdges = ViewDragHelper.EDGE_LEFT;
            } else if (owner.dragHelper.isEdgeTouched(ViewDragHelper.EDGE_RIGHT, pointerId)) {
                owner.trackingEdges = ViewDragHelper.EDGE_RIGHT;
            }

            //边缘监听设置
            if (owner.listeners != null&&!owner.listeners.isEmpty()) {
                for (SwipeListener listener : owner.listeners) {
                    //position 1:左侧滑动;2:右侧滑动
                    listener.onEdgeTouched(owner.trackingEdges);
                }
            }

            // The page behind is looked up once and cached in owner.fragment; later drags only
            // make its view visible again.
            if (owner.fragment == null) {
                if (owner.swipeWindow != null) {
                    List<Fragment> fragments = owner.swipeWindow.getFragmentManager().getFragments();
                    if (fragments != null && fragments.size()>1) {
                        int currFragmentIndex = fragments.indexOf(owner.swipeWindow);
                        // Walks back from the window's own index to the nearest fragment that has
                        // a view, so that page shows through as this one slides. If the window is
                        // first or not found (index -1), the loop does not run and nothing is
                        // cached.
                        for (int i = currFragmentIndex - 1; i >= 0; --i) {
                            Fragment fragment = fragments.get(i);
                            if (fragment != null && fragment.getView() != null) {
                                fragment.getView().setVisibility(View.VISIBLE);
                                owner.fragment = fragment;
                                break;
                            }
                        }
                    }
                }
            } else {
                View preFragmentView = owner.fragment.getView();
                if (preFragmentView != null) {
                    if (preFragmentView.getVisibility() != View.VISIBLE) {
                        preFragmentView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return ret;
    }
}
