package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

/**
 * Colours buttons and bars with a theme colour.
 */
public class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * A call-to-action button: text and a thin rounded outline in the given colour.
     */
    public static void setBtnCallToActionTheme(Context context, TextView button, int color) {
        if (button == null) return;
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable outline = new GradientDrawable();
        outline.setColor(Color.TRANSPARENT);
        outline.setStroke(Math.max(1, Math.round(density)), color);
        outline.setCornerRadius(4 * density);
        button.setBackground(outline);
        button.setTextColor(color);
    }

    /**
     * Draws lines of the given widths (in dp) in the given colour along the view's left, top,
     * right and bottom edges, over the view's own background colour (white if it has none).
     */
    public static void setviewBackgroundTheme(Context context, View view, int left, int top, int right, int bottom, int color) {
        if (view == null) return;
        float density = context.getResources().getDisplayMetrics().density;
        int fill = Color.WHITE;
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            fill = ((ColorDrawable) background).getColor();
        }
        LayerDrawable layers = new LayerDrawable(new Drawable[]{new ColorDrawable(color), new ColorDrawable(fill)});
        layers.setLayerInset(1, Math.round(left * density), Math.round(top * density),
                Math.round(right * density), Math.round(bottom * density));
        view.setBackground(layers);
    }
}
