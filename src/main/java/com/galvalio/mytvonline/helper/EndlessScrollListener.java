/*
 * Abstract ListView scroll listener for paging: it calls onLoadMore with the next page number when
 * the last row is visible and the list size is a whole number of 14-row pages.
 */
package com.galvalio.mytvonline.helper;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private int visibleThreshold = 14;
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This only fires when no load is pending, the count is a multiple of 14 and the end is on
        // screen; for example, 28 items requests page 28/14+1 = 3.
        if (!loading && (totalItemCount%visibleThreshold == 0)
                && (visibleItemCount + firstVisibleItem >= totalItemCount)) {
            loading = true;
            onLoadMore(totalItemCount/visibleThreshold+1);
        }
        else if (!loading || totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    public abstract void onLoadMore(int page);
}
