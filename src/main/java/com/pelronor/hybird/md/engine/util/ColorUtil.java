/*
 * Turns CSS-style colour strings into Android ARGB ints and applies them as view backgrounds.
 */
package com.pelronor.hybird.md.engine.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * CSS 颜色解析：#rgb、#rrggbb、#aarrggbb、rgb()、rgba() 及颜色名
 */
public class ColorUtil {

    public static int parseColor(String color) {
        String value = color.trim();
        // The short form doubles each digit, so "#f0a" becomes "#ff00aa" before parsing.
        if (value.startsWith("#") && value.length() == 4) {
            StringBuilder builder = new StringBuilder("#");
            for (int i = 1; i < 4; i++) {
                builder.append(value.charAt(i)).append(value.charAt(i));
            }
            return Color.parseColor(builder.toString());
        }
        String lower = value.toLowerCase();
        // Covers rgb() and rgba(). The text between '(' and ')' is split on commas. The first
        // three parts must be integers, and an optional fourth is an alpha fraction, so
        // "rgba(10,20,30,0.5)" gives alpha round(127.5)=128.
        if (lower.startsWith("rgb") && lower.endsWith(")")) {
            String[] parts = lower.substring(lower.indexOf('(') + 1, lower.length() - 1).split(",");
            int red = Integer.parseInt(parts[0].trim());
            int green = Integer.parseInt(parts[1].trim());
            int blue = Integer.parseInt(parts[2].trim());
            int alpha = 255;
            if (parts.length > 3) {
                alpha = Math.round(Float.parseFloat(parts[3].trim()) * 255);
            }
            return Color.argb(alpha, red, green, blue);
        }
        // Everything else, such as #rrggbb, #aarrggbb or a colour name, goes to Color.parseColor,
        // which throws IllegalArgumentException for text it does not know.
        return Color.parseColor(value);
    }

    /**
     * 以颜色作为背景；未给出颜色时去掉背景
     */
    public static void setBackground(View view, String color) {
        view.setBackground(MDTextUtil.isEmpty(color) ? null : new ColorDrawable(parseColor(color)));
    }

    /**
     * Unlike setBackground there is no empty check, so color must be non-null.
     */
    public static void setBackgroundColor(View view, String color) {
        view.setBackgroundColor(parseColor(color));
    }
}
