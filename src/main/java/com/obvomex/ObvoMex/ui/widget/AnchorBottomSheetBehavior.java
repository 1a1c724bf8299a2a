/*
 * Extends the Material bottom sheet with a fixed height applied at layout, a switch for dragging,
 * and callbacks of its own type that receive both the old and the new state. from finds the
 * instance on a view. The overloaded addBottomSheetCallback wraps such a callback in a Material
 * one that remembers the last state.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet of a set height whose dragging can be switched off, and whose callbacks are also
 * told the state the sheet leaves.
 */
public class AnchorBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * This is not the Material callback type: register it through this class's
     * addBottomSheetCallback, which supplies oldState.
     */
    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(@NonNull View bottomSheet, int oldState, int newState);

        public abstract void onSlide(@NonNull View bottomSheet, float slideOffset);
    }

    private int bottomSheetHeight;

    public AnchorBottomSheetBehavior() {
    }

    public AnchorBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> AnchorBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams
                && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof AnchorBottomSheetBehavior) {
            return (AnchorBottomSheetBehavior<V>) ((CoordinatorLayout.LayoutParams) params).getBehavior();
        }
        // Thrown both when the view's layout params aren't CoordinatorLayout ones and when a
        // different behavior is set.
        throw new IllegalArgumentException("The view is not laid out with AnchorBottomSheetBehavior");
    }

    public void setAllowUserDragging(boolean allowUserDragging) {
        setDraggable(allowUserDragging);
    }

    /** The sheet's height when expanded, in pixels. */
    public void setBottomSheetHeight(int bottomSheetHeight) {
        // The value is only stored and takes effect at the next layout; 0 or less leaves the
        // layout's own height alone.
        this.bottomSheetHeight = bottomSheetHeight;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        if (bottomSheetHeight > 0 && child.getLayoutParams().height != bottomSheetHeight) {
            child.getLayoutParams().height = bottomSheetHeight;
            // The parent measures and lays the child out again with the new height before the
            // behavior positions it.
            parent.onLayoutChild(child, layoutDirection);
        }
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    public void addBottomSheetCallback(final BottomSheetCallback callback) {
        addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // Starts from the state at registration time, so the first change reports that state
            // as oldState.
            private int oldState = getState();

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                int previous = oldState;
                oldState = newState;
                callback.onStateChanged(bottomSheet, previous, newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                callback.onSlide(bottomSheet, slideOffset);
            }
        });
    }
}
