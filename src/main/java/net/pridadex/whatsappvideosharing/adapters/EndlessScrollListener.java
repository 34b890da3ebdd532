package net.pridadex.whatsappvideosharing.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore each time a list that has items is scrolled within a few rows of its end. The
 * callers keep one page request at a time, so a page that failed is asked for again on the next
 * scroll.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 3;
    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // A shorter list is a new list: start counting pages again. A longer one has one more.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
        } else if (totalItemCount > previousTotalItemCount) {
            currentPage++;
        }
        previousTotalItemCount = totalItemCount;
        if (totalItemCount > 0 && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
