/* Stand-in for yuyakaido CardStackView (com.yuyakaido.android.cardstackview, not served by the registry): lays out the visible cards from the top position as a deck (the top card
 * drawn last, the ones behind it shifted by the translation interval) and moves the top position
 * on a swipe or a rewind, telling the listener. */
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {

    final CardStackListener listener;
    private int topPosition = 0;
    private int visibleCount = 3;
    private float translationInterval = 8f;
    private float scaleInterval = 0.95f;
    float swipeThreshold = 0.3f;
    float maxDegree = 20f;
    private StackFrom stackFrom = StackFrom.None;
    private boolean canScrollHorizontal = true, canScrollVertical = true;
    private SwipeAnimationSetting swipeSetting = new SwipeAnimationSetting.Builder().build();
    private RewindAnimationSetting rewindSetting = new RewindAnimationSetting.Builder().build();

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int last = Math.min(state.getItemCount(), topPosition + visibleCount) - 1;
        for (int position = last; position >= topPosition; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            layoutDecoratedWithMargins(view, 0, 0, getWidth(), getHeight());
            int depth = position - topPosition;
            float scale = (float) Math.pow(scaleInterval, depth);
            view.setScaleX(scale);
            view.setScaleY(scale);
            float shift = depth * translationInterval;
            view.setTranslationY(stackFrom == StackFrom.Bottom ? shift : stackFrom == StackFrom.Top ? -shift : 0);
            view.setTranslationX(0);
            view.setRotation(0);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScrollHorizontal;
    }

    /**
     * Always false here, whatever setCanScrollVertical stored; the library's manager answers from
     * that setting and the swipeable method.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }

    public int getTopPosition() {
        return topPosition;
    }

    /** The card on top of the deck (null when every card has gone). */
    public View getTopView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null && getPosition(child) == topPosition) return child;
        }
        return null;
    }

    void swipe() {
        swipe(swipeSetting.direction);
    }

    /**
     * Moves the top position at once with no animation, so a swipe setting's duration and
     * interpolator change nothing here; the library animates the card off before reporting the
     * swipe.
     */
    void swipe(Direction direction) {
        if (topPosition >= getItemCount()) return;
        View gone = getTopView();
        if (gone != null) listener.onCardDisappeared(gone, topPosition);
        topPosition++;
        requestLayout();
        listener.onCardSwiped(direction);
        appeared();
    }

    void rewind() {
        if (topPosition == 0) return;
        View gone = getTopView();
        if (gone != null) listener.onCardDisappeared(gone, topPosition);
        topPosition--;
        requestLayout();
        listener.onCardRewound();
        appeared();
    }

    /** Once laid out, the new top card is told to the listener. */
    private void appeared() {
        final int position = topPosition;
        if (getChildCount() == 0 && position >= getItemCount()) return;
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            View top = getTopView();
            if (top != null && position == topPosition) listener.onCardAppeared(top, position);
        });
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = Math.max(1, visibleCount);
    }

    public void setTranslationInterval(float translationInterval) {
        this.translationInterval = translationInterval;
    }

    public void setScaleInterval(float scaleInterval) {
        this.scaleInterval = scaleInterval;
    }

    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    /**
     * Ignored in this stub, so drags and code swipes go either way; the library allows only the
     * listed directions.
     */
    public void setDirections(List<Direction> directions) {
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    /**
     * Ignored here as well; the library uses it to allow or block swipes.
     */
    public void setSwipeableMethod(SwipeableMethod swipeableMethod) {
    }

    public void setOverlayInterpolator(Interpolator interpolator) {
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting setting) {
        this.swipeSetting = setting;
    }

    public void setRewindAnimationSetting(RewindAnimationSetting setting) {
        this.rewindSetting = setting;
    }
}
