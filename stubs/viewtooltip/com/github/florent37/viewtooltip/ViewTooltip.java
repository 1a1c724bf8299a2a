/*
 * Stand-in for florent37's ViewTooltip (com.github.florent37:viewtooltip, not served by the
 * registry): a tooltip holding a custom view, shown in a popup next to its anchor. It applies
 * what the app's callers set: the view, the side, the distance, the background colour, hiding on
 * a tap, and the display and hide listeners. The text settings are kept for a text tooltip, which
 * the callers don't show.
 */
package com.github.florent37.viewtooltip;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class ViewTooltip {

    public enum Position {LEFT, RIGHT, TOP, BOTTOM}

    public enum ALIGN {START, CENTER, END}

    public interface ListenerDisplay {
        void onDisplay(View view);
    }

    public interface ListenerHide {
        void onHide(View view);
    }

    private final View anchor;
    private View customView;
    private Position position = Position.BOTTOM;
    private int distance;
    private int color = 0xFFFFFFFF;
    private boolean clickToHide;
    private boolean autoHide;
    private long duration;
    private ListenerDisplay listenerDisplay;
    private ListenerHide listenerHide;

    private ViewTooltip(View anchor) {
        this.anchor = anchor;
    }

    public static ViewTooltip on(View anchor) {
        return new ViewTooltip(anchor);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    /**
     * The corner radius is ignored in this stub, unlike the library, which rounds the tooltip's
     * corners by it.
     */
    public ViewTooltip corner(int corner) {
        return this;
    }

    public ViewTooltip customView(View view) {
        this.customView = view;
        return this;
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    /**
     * Alignment is ignored here; the library uses it to place the tooltip along the anchor's side.
     */
    public ViewTooltip align(ALIGN align) {
        return this;
    }

    public ViewTooltip textSize(int unit, float size) {
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    public ViewTooltip distanceWithView(int distance) {
        this.distance = distance;
        return this;
    }

    public ViewTooltip shadowColor(int color) {
        return this;
    }

    public ViewTooltip textColor(int color) {
        return this;
    }

    public ViewTooltip textTypeFace(Typeface typeface) {
        return this;
    }

    public ViewTooltip border(int color, float width) {
        return this;
    }

    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    public ViewTooltip withShadow(boolean withShadow) {
        return this;
    }

    public ViewTooltip onDisplay(ListenerDisplay listener) {
        this.listenerDisplay = listener;
        return this;
    }

    public ViewTooltip onHide(ListenerHide listener) {
        this.listenerHide = listener;
        return this;
    }

    public TooltipView show() {
        TooltipView tooltip = new TooltipView(this);
        tooltip.show();
        return tooltip;
    }

    /** The shown tooltip. */
    public static class TooltipView extends FrameLayout {

        private final ViewTooltip settings;
        private final PopupWindow popup;

        TooltipView(ViewTooltip settings) {
            super(settings.anchor.getContext());
            this.settings = settings;
            setBackground(new ColorDrawable(settings.color));
            if (settings.customView != null) {
                if (settings.customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) settings.customView.getParent()).removeView(settings.customView);
                }
                addView(settings.customView);
            }
            popup = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOnDismissListener(() -> {
                if (settings.listenerHide != null) {
                    settings.listenerHide.onHide(this);
                }
            });
            if (settings.clickToHide) {
                setOnClickListener(v -> closeNow());
            }
        }

        void show() {
            // Only TOP moves the popup up, by twice the anchor's height plus the distance from the
            // drop-down spot. LEFT and RIGHT drop below the anchor like BOTTOM, unlike the
            // library, which places them beside it.
            int offset = settings.position == Position.TOP ? -(settings.anchor.getHeight() * 2 + settings.distance) : settings.distance;
            popup.showAsDropDown(settings.anchor, 0, offset);
            if (settings.listenerDisplay != null) {
                settings.listenerDisplay.onDisplay(this);
            }
            if (settings.autoHide) {
                postDelayed(this::closeNow, settings.duration);
            }
        }

        public void closeNow() {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
    }
}
