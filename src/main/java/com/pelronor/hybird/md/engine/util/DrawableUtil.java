/*
 * Converts drawables to bitmaps and builds filled rounded-rectangle shape drawables in fixed
 * colours. toBitmap reuses a BitmapDrawable's bitmap; any other drawable is drawn onto a new
 * ARGB_8888 bitmap sized from its intrinsic size, or 2×2 when it has none.
 */
package com.pelronor.hybird.md.engine.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * Drawabled的一个工具类
 *
 */
public class DrawableUtil {

    /**
     * Used for colour drawables and for any side without a positive intrinsic size. Two pixels a
     * side is enough to hold a flat colour.
     */
    private static final int FALLBACK_BITMAP_SIZE = 2; // 后备图片大小

    private static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Drawable转换bitmap
     */
    public static Bitmap toBitmap(Drawable drawable) {

        Bitmap bmp = null;

        if (drawable != null) {

            // Returns the bitmap held by the drawable rather than drawing a new one.
            if (drawable instanceof BitmapDrawable) {
                bmp = ((BitmapDrawable) drawable).getBitmap();
            } else {

                try {

                    // A ColorDrawable has no intrinsic size, so it gets a 2×2 bitmap filled with
                    // its colour.
                    if (drawable instanceof ColorDrawable) {
                        bmp = Bitmap.createBitmap(FALLBACK_BITMAP_SIZE,
                                FALLBACK_BITMAP_SIZE, DEFAULT_BITMAP_CONFIG);
                    } else {
                        // A side with no intrinsic size (-1, as for a shape) gets the fallback
                        // size, since createBitmap takes only positive sizes.
                        bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth() > 0
                                        ? drawable.getIntrinsicWidth() : FALLBACK_BITMAP_SIZE,
                                drawable.getIntrinsicHeight() > 0
                                        ? drawable.getIntrinsicHeight() : FALLBACK_BITMAP_SIZE,
                                DEFAULT_BITMAP_CONFIG);
                    }

                    Canvas canvas = new Canvas(bmp);
                    // Bounds are set to the whole bitmap so the drawable fills it. The drawable
                    // keeps these bounds after the call.
                    drawable.setBounds(0, 0, canvas.getWidth(),
                            canvas.getHeight());
                    drawable.draw(canvas);

                } catch (OutOfMemoryError e) {
                    // Running out of memory while allocating or drawing yields null instead of an
                    // error.
                    bmp = null;
                }
            }

        }

        return bmp;
    }

    public static Bitmap loadBitmap(String fileName, int quality) {
        return null;
    }

    /**
     * Corner radius 5 px on every corner.
     */
    public static ShapeDrawable createGrayRoundRectDrawable() {
        return createRoundRectDrawable(5, 5, Color.parseColor("#CCCCCC"));
    }

    /**
     * Only rx is used, for all eight corner radii (four corners, x and y each); ry has no effect
     * on the shape.
     */
    public static ShapeDrawable createRoundRectDrawable(float rx, float ry,
            int color) {

        float[] roundRect = new float[8];

        for (int i = 0; i < 8; i++) {
            roundRect[i] = rx;
        }

        // Null inset and inner radii give a solid rounded rectangle with no hole.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(
                roundRect, null, null));
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

        return shapeDrawable;
    }

    public static ShapeDrawable createOrangeRoundRectDrawable() {
        return createRoundRectDrawable(5, 5, Color.parseColor("#dab866"));
    }

    public static ShapeDrawable createDarkGrayRoundRectDrawable() {
        // Null outer radii give square corners, so this is a plain filled rectangle.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(
                null, null, null));
        shapeDrawable.getPaint().setColor(Color.parseColor("#999CA1"));
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

        return shapeDrawable;
    }

}
