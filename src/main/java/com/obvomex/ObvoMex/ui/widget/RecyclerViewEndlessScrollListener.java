package com.obvomex.ObvoMex.ui.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page when a recycler list comes near its end, and tells of every scroll (with
 * its direction) and of reaching the top. After a page has come in, the screen calls loaded().
 */
public abstract class RecyclerViewEndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final RecyclerView.LayoutManager mLayoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = false;

    /** The list's first visible row and how many rows it shows and holds, as of the last scroll. */
    protected int firstVisibleItem;
    protected int visibleItemCount;
    protected int totalItemCount;

    public RecyclerViewEndlessScrollListener(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = mLayoutManager != null ? mLayoutManager : recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = firstVisible(layoutManager);

        onScrolledRecyclerView();
        onScroll(dy);
        if (firstVisibleItem == 0 && dy < 0) {
            onLoadFromTop();
        }

        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = false;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loaded();
        }
        if (!loading && dy >= 0 && totalItemCount > 0
                && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            currentPage++;
            previousTotalItemCount = totalItemCount;
            onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    private static int firstVisible(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] first = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            return first.length > 0 ? first[0] : 0;
        }
        return 0;
    }

    /**
     * The page asked for has come in; the next one may be asked for.
     */
    public void loaded() {
        loading = false;
    }

    /**
     * Starts counting pages anew (the list was reloaded).
     */
    public void reset() {
        currentPage = 0;
        previousTotalItemCount = 0;
        loading = false;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    /** The list was scrolled up at its first row. */
    public void onLoadFromTop() {
    }

    /** The list was scrolled. */
    public void onScrolledRecyclerView() {
    }

    /** The list was scrolled by dy pixels (positive: towards its end). */
    public void onScroll(int dy) {
    }
}
