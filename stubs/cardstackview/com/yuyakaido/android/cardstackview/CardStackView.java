/* Stand-in for yuyakaido CardStackView (com.yuyakaido.android.cardstackview, not served by the registry): a RecyclerView that shows its cards as a deck; the top card can be dragged
 * sideways and leaves the deck past the swipe threshold, or be swiped and rewound by code. */
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CardStackView extends RecyclerView {

    private float downX;

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private CardStackLayoutManager manager() {
        return getLayoutManager() instanceof CardStackLayoutManager ? (CardStackLayoutManager) getLayoutManager() : null;
    }

    public void swipe() {
        if (manager() != null) manager().swipe();
    }

    public void rewind() {
        if (manager() != null) manager().rewind();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downX = e.getX();
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(e.getX() - downX) > 16;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        CardStackLayoutManager manager = manager();
        View top = manager == null ? null : manager.getTopView();
        if (top == null || !manager.canScrollHorizontally()) return false;
        float dx = e.getX() - downX;
        float ratio = Math.min(1f, Math.abs(dx) / getWidth());
        Direction direction = dx < 0 ? Direction.Left : Direction.Right;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                top.setRotation(manager.maxDegree * dx / getWidth());
                manager.listener.onCardDragging(direction, ratio);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                top.setTranslationX(0);
                top.setRotation(0);
                // Any card dragged past the threshold leaves here, left or right, because the
                // manager ignores setDirections; the library swipes it off only in an allowed
                // direction.
                if (ratio >= manager.swipeThreshold) manager.swipe(direction);
                else manager.listener.onCardCanceled();
                return true;
        }
        return false;
    }
}
