/*
 * A FrameLayout that hosts one content view and lets a ViewDragHelper drag it away from the left
 * or right edge. While a drag or settle runs it draws an edge shadow and a darkening scrim beside
 * that view. The content is either an activity's decor child, moved inside this layout by
 * attachToActivity, or a WindowFragment view added through addWindowView. The drag callback
 * created in init receives this layout. Fields such as trackingEdges, slideProgress,
 * scrollThreshold and listeners are package-visible, so same-package classes can read and update
 * them. computeScroll turns slideProgress into scrimOpacity, which the drawing code uses for
 * shadow alpha and scrim darkness.
 */
package com.pelronor.hybird.md.engine.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.util.DrawableUtil;
import com.pelronor.hybird.md.engine.window.WindowFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that lets the user drag its content away from an edge.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * A view is not currently being dragged or animating as a result of a
     * fling/snap.
     */
    public static final int STATE_IDLE = ViewDragHelper.STATE_IDLE;

    /**
     * A view is currently being dragged. The position is currently changing as
     * a result of user input or simulated user input.
     */
    public static final int STATE_DRAGGING = ViewDragHelper.STATE_DRAGGING;

    /**
     * A view is currently settling into place as a result of a fling or
     * predefined non-interactive motion.
     */
    public static final int STATE_SETTLING = ViewDragHelper.STATE_SETTLING;

    /**
     * Edge flag indicating that the left edge should be affected.
     */
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    /**
     * Edge flag indicating that the right edge should be affected.
     */
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;

    /**
     * Edge flag set indicating all edges should be affected.
     */
    public static final int EDGE_BOTH = EDGE_LEFT | EDGE_RIGHT;

    /**
     * Default threshold of scroll
     */
    private static final float DEFAULT_SCROLL_THRESHOLD = 0.4f;

    private static final int DEFAULT_FLING_VELOCITY = 10;

    /**
     * Full opacity for Drawable.setAlpha, whose range is 0 to 255.
     */
    private static final int OPAQUE_ALPHA = 255;

    private static final int SHADOW_COLOR = 0x99000000;

    /**
     * Created in init with this layout as parent; it holds the drag and settle state.
     */
    ViewDragHelper dragHelper;

    /**
     * Kept in the open range 0 to 1, checked by setScrollThresHold.
     */
    float scrollThreshold = DEFAULT_SCROLL_THRESHOLD;

    /**
     * Edge being dragged
     */
    int trackingEdges;
    /**
     * Set in computeScroll to 1 minus slideProgress; it scales shadow alpha and scrim darkness,
     * and at 0 or below neither is drawn.
     */
    private float scrimOpacity;
    /**
     * Read by computeScroll: 0 gives a fully opaque scrim and 1 gives none.
     */
    float slideProgress;

    /**
     * Reused by drawShadow so no Rect is allocated on each frame.
     */
    private Rect tempRect = new Rect();

    private boolean enableGesture = true;

    /**
     * One shadow per edge: init sets the left one, and the right one is set only once
     * setEdgeOrientation enables the right edge.
     */
    Drawable leftShadow;
    Drawable rightShadow;

    List<SwipeListener> listeners;

    /**
     * The only child that gets a shadow and scrim; any other child is drawn plainly.
     */
    View contentView;

    FragmentActivity activity;

    WindowFragment swipeWindow;

    Fragment fragment;

    /**
     * Edge flags last passed to setEdgeOrientation; EDGE_LEFT after init.
     */
    int edgeOrientation;


    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // The helper must exist before setEdgeOrientation below, which hands it the edge flags.
        dragHelper = ViewDragHelper.create(this, new SwipeBackCallback(this));

        // default
        setShadowDrawable(
                DrawableUtil.createDarkGrayRoundRectDrawable(), EDGE_LEFT);

        setEdgeOrientation(EDGE_LEFT);

    }


    @Override
    public void computeScroll() {
        // Runs as part of drawing. It refreshes the opacity, then keeps a settle animation going
        // by posting another frame while continueSettling reports motion remains. For example,
        // slideProgress 0.25 gives opacity 0.75; settling is skipped only once slideProgress
        // exceeds 1.
        scrimOpacity = 1 - slideProgress;
        if (scrimOpacity >= 0) {
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The child is drawn first so the shadow and scrim land on top of it. They are added only
        // for contentView, only with positive opacity and only while the helper is dragging or
        // settling.
        boolean isContentView = child == contentView;
        boolean drawChild = super.drawChild(canvas, child, drawingTime);
        if (isContentView && scrimOpacity > 0
                && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            drawShadow(canvas, child);
            drawScrim(canvas, child);
        }
        return drawChild;
    }

    private void drawScrim(Canvas canvas, View child) {
        // Black with alpha 153 scaled by opacity and shifted into the top byte; for example,
        // opacity 0.5 gives alpha 76, which is color 0x4C000000.
        int scrimColor = (((int) (153 * scrimOpacity)) << 24);

        // Clips to the strip the content has uncovered, left of the child for a left drag and
        // right of it for a right drag. The left flag wins when both are set, and with neither
        // flag the whole canvas is darkened.
        if ((trackingEdges & SwipeBackLayout.EDGE_LEFT) != 0) {
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
        } else if ((trackingEdges & SwipeBackLayout.EDGE_RIGHT) != 0) {
            canvas.clipRect(child.getRight(), 0, getRight(), getHeight());
        }
        canvas.drawColor(scrimColor);
    }

    public void hideFragmentView() {
        // Needs fragment to be set by same-package code; with no fragment, or a fragment without a
        // view, it does nothing.
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setVisibility(View.GONE);
        }

    }

    public void setShadowDrawable(Drawable shadow, int edgeFlags) {

        // Updates one edge per call; EDGE_BOTH changes only the left shadow, because the left
        // check comes first.
        if ((edgeFlags & EDGE_LEFT) != 0) {
            leftShadow = shadow;
        } else if ((edgeFlags & EDGE_RIGHT) != 0) {
            rightShadow = shadow;
        }
        invalidate();
    }

    private void drawShadow(Canvas canvas, View child) {

        // The hit rect gives the child's current position, including any drag offset. The shadow
        // is placed just outside the tracked edge, as wide as the drawable's intrinsic width.
        Rect childRect = tempRect;
        child.getHitRect(childRect);

        if ((trackingEdges & EDGE_LEFT) != 0) {
            leftShadow.setBounds(childRect.left - leftShadow.getIntrinsicWidth(), childRect.top,
                    childRect.left, childRect.bottom);
            // Alpha follows the scrim; for example, opacity 0.6 gives 153.
            leftShadow.setAlpha((int) (scrimOpacity * OPAQUE_ALPHA));
            leftShadow.draw(canvas);

        } else if ((trackingEdges & EDGE_RIGHT) != 0) {
            rightShadow.setBounds(childRect.right, childRect.top, childRect.right
                            + rightShadow.getIntrinsicWidth(), childRect.bottom
            );
            rightShadow.setAlpha((int) (scrimOpacity * OPAQUE_ALPHA));
            rightShadow.draw(canvas);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // not intercept when disable
        if (!enableGesture) {
            // When gestures are disabled, normal FrameLayout handling applies, so children receive
            // touches as usual.
            return super.onInterceptTouchEvent(ev);
        }

        // The helper decides whether an edge drag has begun; once this returns true, onTouchEvent
        // receives the rest of the gesture.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // not intercept when disable
        if (!enableGesture) {
            return super.onTouchEvent(event);
        }


        // Every event is claimed so the helper sees the full down, move and up sequence; returning
        // false on down would stop later moves from arriving.
        dragHelper.processTouchEvent(event);

        return true;
    }

    public void setEdgeOrientation(int edgeOrientation) {
        this.edgeOrientation = edgeOrientation;
        // EDGE_RIGHT or EDGE_BOTH installs a new default right shadow and replaces any custom one,
        // so call this before setShadow for the right edge. EDGE_LEFT alone leaves the right
        // shadow untouched.
        dragHelper.setEdgeTrackingEnabled(edgeOrientation);
        if (edgeOrientation == EDGE_RIGHT || edgeOrientation == EDGE_BOTH) {
            setShadowDrawable(DrawableUtil.createDarkGrayRoundRectDrawable(), EDGE_RIGHT);
        }

    }

    /**
     * Read on each touch event; a drag already held by the helper is not cancelled here.
     */
    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /**
     * Set the drawable used for edge shadow.
     *
     * @param resId      Drawable to use
     * @param edgeOrientation Edge to apply shadow to
     */
    public void setShadow(int resId, int edgeOrientation) {
        // Follows setShadowDrawable's rule that one edge is updated per call, with left taking
        // precedence.
        setShadowDrawable(getResources().getDrawable(resId), edgeOrientation);
    }

    /**
     * 设置手势滑动的阈值
     */
    public void setScrollThresHold(float threshold) {
        // Both ends are excluded, so 0 and 1.0 throw while 0.5 is accepted.
        if (threshold >= 1.0f || threshold <= 0) {
            throw new IllegalArgumentException("Threshold value should be between 0 and 1.0");
        }
        scrollThreshold = threshold;
    }

    public void bindWindow(WindowFragment swipeWindow, View currentFragmentView) {
        // Only records the window and marks the view as the shadowed content; it does not add the
        // view, so use addWindowView when the view is not yet a child.
        this.swipeWindow = swipeWindow;
        setContentView(currentFragmentView);
    }

    private void setContentView(View view) {
        this.contentView = view;
    }

    public void addWindowView(WindowFragment swipeWindow, View currentFragmentView) {
        // The view is added before binding so it is already a child when it becomes contentView.
        addView(currentFragmentView);

        bindWindow(swipeWindow, currentFragmentView);
    }

    public void addListener(SwipeListener listener) {
        // Created lazily on first add. Duplicates are allowed, and removeListener drops only the
        // first matching entry.
        if (listeners == null) {
            listeners = new ArrayList<SwipeListener>();
        }
        listeners.add(listener);
    }

    public void removeListener(SwipeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }

    }


    public void attachToActivity(FragmentActivity activity) {
        // Must run after the activity's content exists. The decor's first child is moved into this
        // layout, and this layout takes its place in the decor, so the whole window content can be
        // dragged.
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowBackground});
        // The theme's windowBackground is put on the moved child so it slides with its own
        // backdrop; if the theme has none, the id is 0 and the child's background is cleared.
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decorChild.setBackgroundResource(background);
        // Removed from the decor first, because a view can have only one parent and addView would
        // fail otherwise.
        decor.removeView(decorChild);
        addView(decorChild);
        setContentView(decorChild);
        decor.addView(this);

    }

}
