/*
 * Stacks a header, one MDWebview and a footer vertically and shifts all three together by
 * currentPos to show a pull. dispatchTouchEvent decides when a vertical drag belongs to the pull
 * rather than the content. setPos moves the views and steps status from INIT to PREPARE and back;
 * startLoading and refreshComplete move it through LOADING and COMPLETE. Spring-backs run on a
 * Scroller polled by scrollChecker, and each frame also goes through setPos. PtrUIHandlers hear
 * every stage, filtered by isActiveHandler.
 */
package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.util.ArrayList;
import java.util.List;

/**
 * The pull-to-refresh container of one MDWebview. The content can be pulled down (the header
 * shows above it, a release past the header's height starts a refresh) and up (the footer shows
 * below it, a release past the footer's height starts a load-more) as the Mode allows. The
 * PtrHandler2 is asked before a drag is taken and told when a refresh or load-more begins;
 * refreshComplete ends either and the content springs back.
 */
public class MDBrowser extends FrameLayout {

    /**
     * INIT means at rest and PREPARE means pulled but not loading. LOADING lasts until
     * refreshComplete, and COMPLETE lasts while the content springs back. During LOADING and
     * COMPLETE, touches go straight to the content.
     */
    private static final byte STATUS_INIT = 1;
    private static final byte STATUS_PREPARE = 2;
    private static final byte STATUS_LOADING = 3;
    private static final byte STATUS_COMPLETE = 4;

    /** Finger distance / content distance while pulling. */
    private static final float RESISTANCE = 1.7f;
    /**
     * Spring-back times in ms: KEEP settles on the side view's height, and CLOSE returns to 0.
     * FRAME_DELAY is the poll interval, about one frame at 60 fps.
     */
    private static final int DURATION_TO_KEEP = 200;
    private static final int DURATION_TO_CLOSE = 300;
    private static final int FRAME_DELAY = 16;

    private MDWebview mdWebview;
    private View headerView;
    private View footerView;
    private boolean hasHeaderView;
    private boolean hasFooterView;
    private Mode mode = Mode.NONE;
    private PtrHandler2 ptrHandler;
    private final List<PtrUIHandler> ptrUIHandlers = new ArrayList<>();

    private int headerHeight;
    private int footerHeight;
    /** Content offset: > 0 pulled down (header shown), < 0 pulled up (footer shown). */
    private int currentPos;
    /**
     * Unrounded pull offset built up from finger moves. currentPos holds its rounded value, so
     * fractional movement is not lost between events.
     */
    private float pullPos;
    private byte status = STATUS_INIT;
    /** Side of the current pull: false = down (refresh), true = up (load more). */
    private boolean loadingMore;

    private final int touchSlop;
    /**
     * True once a move is claimed for the pull. From then on the content gets no touch events
     * until the pull returns to rest.
     */
    private boolean dragging;
    private float downX;
    private float downY;
    /**
     * Y of the last move added into pullPos.
     */
    private float lastY;

    private final Scroller scroller;
    /**
     * Polls the Scroller, applies each new offset through setPos, and reposts itself until the
     * animation ends.
     */
    private final Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                setPos(scroller.getCurrY());
                if (!scroller.isFinished()) {
                    postDelayed(this, FRAME_DELAY);
                }
            }
        }
    };

    public MDBrowser(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context, new DecelerateInterpolator());
    }

    public void addMdWebview(MDWebview webview) {
        if (mdWebview != null) {
            removeView(mdWebview);
        }
        mdWebview = webview;
        // Index 1 keeps an existing header as child 0, and a footer added later stays after the
        // content.
        int index = headerView != null ? 1 : 0;
        addView(webview, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MDWebview getMdWebview() {
        return mdWebview;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        if (view != null) {
            // The header always goes to index 0, ahead of the content.
            addView(view, 0, sideLayoutParams(view));
        }
    }

    public void setFooterView(View view) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = view;
        if (view != null) {
            addView(view, sideLayoutParams(view));
        }
    }

    private ViewGroup.LayoutParams sideLayoutParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views without layout params get full width and wrap-content height.
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        return params;
    }

    public boolean isHasHeaderView() {
        return hasHeaderView;
    }

    public void setHasHeaderView(boolean hasHeaderView) {
        this.hasHeaderView = hasHeaderView;
    }

    public boolean isHasFooterView() {
        return hasFooterView;
    }

    public void setHasFooterView(boolean hasFooterView) {
        this.hasFooterView = hasFooterView;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        // Null and repeated handlers are ignored, so each handler is notified once per event.
        if (handler != null && !ptrUIHandlers.contains(handler)) {
            ptrUIHandlers.add(handler);
        }
    }

    public void setPtrHandler(PtrHandler2 handler) {
        this.ptrHandler = handler;
    }

    /**
     * Starts a refresh as a pull released past the header would, and moves the header in.
     */
    public void autoRefresh() {
        // Works only from rest, with a header and a mode that allows refresh; a call during a pull
        // or a load is ignored.
        if (status != STATUS_INIT || headerView == null
            || (mode != Mode.REFRESH && mode != Mode.BOTH)) {
            return;
        }
        loadingMore = false;
        // PREPARE is set and notified here because setPos moves only from INIT. startLoading then
        // sets LOADING before the scroll, so reaching headerHeight does not reset anything. If
        // headerHeight is still 0, nothing moves.
        status = STATUS_PREPARE;
        notifyPrepare();
        startLoading();
        scrollToPos(headerHeight, DURATION_TO_KEEP);
    }

    /**
     * Starts a load-more as a pull released past the footer would, and moves the footer in.
     */
    public void autoLoadMore() {
        if (status != STATUS_INIT || footerView == null
            || (mode != Mode.LOAD_MORE && mode != Mode.BOTH)) {
            return;
        }
        loadingMore = true;
        status = STATUS_PREPARE;
        notifyPrepare();
        startLoading();
        scrollToPos(-footerHeight, DURATION_TO_KEEP);
    }

    /**
     * Ends a running refresh or load-more; the content springs back.
     */
    public void refreshComplete() {
        // Ignored unless loading, so repeated calls notify handlers only once.
        if (status != STATUS_LOADING) {
            return;
        }
        status = STATUS_COMPLETE;
        for (PtrUIHandler handler : ptrUIHandlers) {
            if (isActiveHandler(handler)) {
                handler.onUIRefreshComplete(this);
            }
        }
        // The status stays COMPLETE until setPos brings the offset back to 0; there it resets to
        // INIT and handlers get onUIReset.
        scrollToPos(0, DURATION_TO_CLOSE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout's own measuring is not called. The content gets exactly the padded area, and
        // the side views are measured separately so their heights can serve as pull thresholds.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        if (mdWebview != null) {
            mdWebview.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
        if (headerView != null) {
            headerHeight = measureSide(headerView, innerWidth);
        }
        if (footerView != null) {
            footerHeight = measureSide(footerView, innerWidth);
        }
    }

    /**
     * The side view takes the browser's width and its own height (a fixed height from its
     * layout params, otherwise what it asks for).
     */
    private int measureSide(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A fixed height of 0 or more is used exactly. MATCH_PARENT and WRAP_CONTENT are negative
        // constants and fall through to UNSPECIFIED.
        int heightSpec = params != null && params.height >= 0
            ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        return view.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // Laying out at the current offset keeps an active pull in place if a layout pass runs
        // mid-gesture.
        int top = getPaddingTop() + currentPos;
        int right = left + Math.max(0, r - l - getPaddingLeft() - getPaddingRight());
        int contentHeight = Math.max(0, b - t - getPaddingTop() - getPaddingBottom());
        if (mdWebview != null) {
            mdWebview.layout(left, top, right, top + contentHeight);
        }
        if (headerView != null) {
            // The header sits directly above the content and the footer directly below it, so both
            // are outside the visible area at offset 0.
            headerView.layout(left, top - headerHeight, right, top);
        }
        if (footerView != null) {
            footerView.layout(left, top + contentHeight, right, top + contentHeight + footerHeight);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // With no content, mode NONE, or a load in progress, touches go to the children as usual.
        if (!isEnabled() || mdWebview == null || mode == Mode.NONE
            || status == STATUS_LOADING || status == STATUS_COMPLETE) {
            return super.dispatchTouchEvent(e);
        }
        float x = e.getX();
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A spring-back still running is caught by the finger.
                stopScroll();
                dragging = false;
                downX = x;
                downY = y;
                // Returning true even when the content does not consume the down keeps the rest of
                // the gesture coming here.
                super.dispatchTouchEvent(e);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dy = y - downY;
                    // A move must pass the touch slop and be more vertical than horizontal before
                    // it can become a pull; otherwise the content handles it.
                    if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(x - downX)) {
                        return super.dispatchTouchEvent(e);
                    }
                    // At rest, the checks decide which side is pulled. When currentPos is not 0,
                    // as with a spring-back caught by the finger, the drag resumes on the side
                    // already shown without asking.
                    if (currentPos == 0) {
                        if (dy > 0 && canPullDown()) {
                            loadingMore = false;
                        } else if (dy < 0 && canPullUp()) {
                            loadingMore = true;
                        } else {
                            return super.dispatchTouchEvent(e);
                        }
                    }
                    dragging = true;
                    pullPos = currentPos;
                    // lastY starts at downY so the distance covered inside the slop counts. With
                    // touchSlop 8 and a first move 20 px down, pullPos becomes 20/1.7, which
                    // rounds to 12.
                    lastY = downY;
                    // The content gets a cancel so it drops its own scroll or press before the
                    // pull takes over.
                    sendToContent(e, MotionEvent.ACTION_CANCEL);
                }
                pullPos += (y - lastY) / RESISTANCE;
                lastY = y;
                // pullPos is clamped at 0 so a pull cannot cross to the other side; dragging back
                // past rest stops at 0.
                if (loadingMore ? pullPos > 0 : pullPos < 0) {
                    pullPos = 0;
                }
                setPos(Math.round(pullPos));
                if (currentPos == 0) {
                    // Back at rest: the rest of the gesture scrolls the content again.
                    dragging = false;
                    downX = x;
                    downY = y;
                    // A fresh down gives the content a clean start for the scroll that follows.
                    sendToContent(e, MotionEvent.ACTION_DOWN);
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                dragging = false;
                // A release away from rest either starts loading or springs back. This also
                // resumes a spring-back that a down stopped but that never became a drag.
                if (status == STATUS_PREPARE && currentPos != 0) {
                    onRelease();
                }
                if (wasDragging) {
                    // A claimed gesture ends here, because the content already got its cancel.
                    return true;
                }
                return super.dispatchTouchEvent(e);

            default:
                // Other actions, such as extra pointers, are swallowed during a pull.
                if (dragging) {
                    return true;
                }
                return super.dispatchTouchEvent(e);
        }
    }

    private void sendToContent(MotionEvent e, int action) {
        // A copy carrying the new action goes to FrameLayout's dispatch, skipping this override,
        // and is recycled afterwards; the original event is left unchanged.
        MotionEvent copy = MotionEvent.obtain(e);
        copy.setAction(action);
        super.dispatchTouchEvent(copy);
        copy.recycle();
    }

    private boolean canPullDown() {
        if (mode != Mode.REFRESH && mode != Mode.BOTH) {
            return false;
        }
        // When set, a PtrHandler2 replaces the default check entirely.
        if (ptrHandler != null) {
            return ptrHandler.checkCanDoRefresh(this, mdWebview, headerView);
        }
        return PtrDefaultHandler.checkContentCanBePulledDown(this, mdWebview, headerView);
    }

    private boolean canPullUp() {
        if (mode != Mode.LOAD_MORE && mode != Mode.BOTH) {
            return false;
        }
        if (ptrHandler != null) {
            return ptrHandler.checkCanDoLoadMore(this, mdWebview, footerView);
        }
        return PtrDefaultHandler2.checkContentCanBePulledUp(this, mdWebview, footerView);
    }

    /**
     * Past the header's (footer's) height a refresh (load-more) starts and the side view stays
     * shown; below it, or for a side that measures 0 (hidden), the content springs back.
     */
    private void onRelease() {
        View side = loadingMore ? footerView : headerView;
        int offset = loadingMore ? footerHeight : headerHeight;
        // With a 120 px header, a release at 130 starts a refresh and settles at 120 in 200 ms. A
        // release at 100 springs back to 0 in 300 ms.
        if (side != null && offset > 0 && Math.abs(currentPos) >= offset) {
            startLoading();
            scrollToPos(loadingMore ? -offset : offset, DURATION_TO_KEEP);
        } else {
            scrollToPos(0, DURATION_TO_CLOSE);
        }
    }

    private void startLoading() {
        status = STATUS_LOADING;
        for (PtrUIHandler handler : ptrUIHandlers) {
            if (isActiveHandler(handler)) {
                handler.onUIRefreshBegin(this);
            }
        }
        if (ptrHandler != null) {
            if (loadingMore) {
                ptrHandler.onLoadMoreBegin(this);
            } else {
                ptrHandler.onRefreshBegin(this);
            }
        }
    }

    private void scrollToPos(int to, int duration) {
        stopScroll();
        // setPos still runs when no movement is needed so status transitions happen;
        // refreshComplete at offset 0 therefore resets at once.
        if (to == currentPos) {
            setPos(to);
            return;
        }
        // The Scroller only computes values; scrollChecker reads them and applies each frame.
        scroller.startScroll(0, currentPos, 0, to - currentPos, duration);
        postDelayed(scrollChecker, FRAME_DELAY);
    }

    private void stopScroll() {
        removeCallbacks(scrollChecker);
        scroller.forceFinished(true);
    }

    /**
     * Moves header, content and footer to the offset and steps the status: leaving rest starts
     * a pull (prepare), coming back to rest after a pull or a completed refresh resets.
     */
    private void setPos(int to) {
        // The views are moved by delta rather than laid out again, so no layout pass is needed for
        // each frame.
        int delta = to - currentPos;
        currentPos = to;
        if (delta != 0) {
            if (headerView != null) {
                headerView.offsetTopAndBottom(delta);
            }
            if (mdWebview != null) {
                mdWebview.offsetTopAndBottom(delta);
            }
            if (footerView != null) {
                footerView.offsetTopAndBottom(delta);
            }
            invalidate();
        }
        // PREPARE is notified before the position report, so handlers get onUIRefreshPrepare
        // first.
        if (currentPos != 0 && status == STATUS_INIT) {
            status = STATUS_PREPARE;
            notifyPrepare();
        }
        if (delta != 0) {
            float offset = loadingMore ? footerHeight : headerHeight;
            // Float division: a 60 px pull with a 120 px header gives 0.5. A side height of 0
            // gives Infinity or NaN rather than an exception.
            float percent = Math.abs(currentPos) / offset;
            for (PtrUIHandler handler : ptrUIHandlers) {
                if (isActiveHandler(handler)) {
                    handler.onUIPositionChange(this, percent);
                }
            }
        }
        // The reset runs after the final position report. A LOADING status is not reset, even at
        // 0.
        if (currentPos == 0 && (status == STATUS_PREPARE || status == STATUS_COMPLETE)) {
            status = STATUS_INIT;
            for (PtrUIHandler handler : ptrUIHandlers) {
                if (isActiveHandler(handler)) {
                    handler.onUIReset(this);
                }
            }
        }
    }

    private void notifyPrepare() {
        for (PtrUIHandler handler : ptrUIHandlers) {
            if (isActiveHandler(handler)) {
                handler.onUIRefreshPrepare(this);
            }
        }
    }

    /**
     * A handler that is a view follows only the pull of its own side while it is this browser's
     * header or footer; other handlers follow every pull.
     */
    private boolean isActiveHandler(PtrUIHandler handler) {
        if (!(handler instanceof View)) {
            return true;
        }
        return handler == (loadingMore ? footerView : headerView);
    }
}
