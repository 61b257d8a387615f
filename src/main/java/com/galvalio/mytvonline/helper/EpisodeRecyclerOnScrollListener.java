/*
 * Variant of the endless-scroll listener with a fixed page size of 14 that numbers pages from 1
 * and stores the last page asked for in currentPage. initPrevTotal resets the stored total to 0
 * without touching currentPage or loading.
 */
package com.galvalio.mytvonline.helper;

import androidx.recyclerview.widget.RecyclerView;

public abstract class EpisodeRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = "EndlessScrollListener";
    private int previousTotal = 0;
    private boolean loading = true;
    RecyclerViewPositionHelper mRecyclerViewHelper;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    int currentPage ;
    public void initPrevTotal(){
        previousTotal = 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mRecyclerViewHelper.getItemCount();
        firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();
        // Example: 28 items with the end visible gives page 28/14+1 = 3; if currentPage is already
        // 3, the request is skipped.
        if (!loading&&totalItemCount%14==0&&(firstVisibleItem + visibleItemCount >= totalItemCount)&&totalItemCount/14+1!=currentPage) {
            loading = true;
            currentPage = totalItemCount/14+1;
            onLoadMore(currentPage);
        }
        else {
            // Using >= lets loading clear even when the total has not changed.
            if (totalItemCount >= previousTotal){
                loading = false;
                previousTotal = totalItemCount;
            }
        }
    }

    public abstract void onLoadMore( int current_page);
}
