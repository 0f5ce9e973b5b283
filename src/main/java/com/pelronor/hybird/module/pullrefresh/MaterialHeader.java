/*
 * Draws a pull-to-refresh indicator that follows an MDBrowser's pull through the PtrUIHandler
 * callbacks. onUIPositionChange sets the circle's scale and, while pulling is true, its arrow, arc
 * and rotation. onUIRefreshBegin clears pulling and starts the spin, onUIRefreshComplete only
 * stops it, and onUIReset clears everything for the next pull. onDraw centres the drawable and
 * scales it about its middle.
 */
package com.pelronor.hybird.module.pullrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrLocalDisplay;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrUIHandler;

/**
 * Material pull header: a CircularProgressDrawable whose arrow and arc grow with the pull, which
 * spins while refreshing and stops on complete.
 */
public class MaterialHeader extends View implements PtrUIHandler {

    /**
     * Converted to px once in the constructor; at density 2 dp2px gives (int)(40 * 2 + 0.5) = 80
     * px.
     */
    private static final int CIRCLE_DIAMETER_DP = 40;
    /**
     * Fraction of a full circle the arc reaches at a full pull: percent 0.5 trims to 0.4 and
     * percent 1 or more to 0.8.
     */
    private static final float MAX_PROGRESS_ANGLE = 0.8f;

    private final CircularProgressDrawable drawable;
    private final int circleSize;
    private MDBrowser ptrFrameLayout;
    /**
     * Scale applied about the circle's centre in onDraw; 0 after a reset, so nothing shows until a
     * pull moves it.
     */
    private float scale;
    /**
     * While false, from refresh begin until the next prepare or reset, position changes no longer
     * touch the arrow, arc or rotation, so the spinning arc is left alone.
     */
    private boolean pulling = true;

    public MaterialHeader(Context context) {
        super(context);
        circleSize = PtrLocalDisplay.dp2px(CIRCLE_DIAMETER_DP);
        drawable = new CircularProgressDrawable(context);
        drawable.setStyle(CircularProgressDrawable.DEFAULT);
        drawable.setArrowEnabled(true);
        // With this view as callback, the drawable's invalidations and animation frames reach this
        // view; verifyDrawable below must accept it for them to take effect.
        drawable.setCallback(this);
    }

    public void setColorSchemeColors(int... colors) {
        drawable.setColorSchemeColors(colors);
        invalidate();
    }

    /**
     * The browser this header belongs to; pulls of other browsers are not followed.
     */
    public void setPtrFrameLayout(MDBrowser frame) {
        this.ptrFrameLayout = frame;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to the circle plus vertical padding whatever the parent offers,
        // while the width follows the parent's spec.
        int height = circleSize + getPaddingTop() + getPaddingBottom();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = (getWidth() - circleSize) / 2;
        // Centres the circle in the space left between the top and bottom padding.
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - circleSize) / 2;
        drawable.setBounds(left, top, left + circleSize, top + circleSize);
        int saveCount = canvas.save();
        // Scaling about the circle's centre makes it grow from its middle; the save and restore
        // keep the scale off anything drawn after it.
        canvas.scale(scale, scale, left + circleSize / 2f, top + circleSize / 2f);
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // View only schedules and redraws for drawables it recognises, so without this the
        // spinning drawable would not animate.
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the spin animation once the view leaves the window.
        drawable.stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void onUIReset(MDBrowser frame) {
        pulling = true;
        scale = 0;
        drawable.stop();
        drawable.setArrowEnabled(true);
        // An empty arc and no rotation, so the next pull starts from a bare arrow.
        drawable.setStartEndTrim(0, 0);
        drawable.setProgressRotation(0);
        invalidate();
    }

    @Override
    public void onUIRefreshPrepare(MDBrowser frame) {
        pulling = true;
    }

    @Override
    public void onUIRefreshBegin(MDBrowser frame) {
        pulling = false;
        scale = 1;
        // The arrow is hidden while spinning and is turned back on only in onUIReset.
        drawable.setArrowEnabled(false);
        drawable.start();
        invalidate();
    }

    @Override
    public void onUIRefreshComplete(MDBrowser frame) {
        // Scale and arc are left as they are; they are cleared only by onUIReset.
        drawable.stop();
        invalidate();
    }

    @Override
    public void onUIPositionChange(MDBrowser frame, float percent) {
        // With no browser set, every frame's changes are followed.
        if (ptrFrameLayout != null && frame != ptrFrameLayout) {
            return;
        }
        // Percent 1.5 gives progress 1, arrow scale 1, trim 0.8 and rotation 0.75; percent 0.5
        // gives 0.5, 0.4 and 0.25. The rotation uses the uncapped percent, so it keeps turning
        // past the header's height.
        float progress = Math.min(1f, percent);
        if (pulling) {
            // The arrow and the arc grow until the pull reaches the header's height; pulling
            // further turns the arc on.
            drawable.setArrowScale(progress);
            drawable.setStartEndTrim(0, MAX_PROGRESS_ANGLE * progress);
            drawable.setProgressRotation(percent * 0.5f);
        }
        // The circle grows in with the pull and shrinks out on the way back.
        scale = progress;
        invalidate();
    }
}
