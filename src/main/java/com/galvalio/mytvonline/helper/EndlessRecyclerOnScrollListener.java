/*
 * Scroll listener that asks its subclass for another page when the end of the list comes into
 * view. It reads the counts through RecyclerViewPositionHelper, and once a request is made,
 * loading stays set until the item total grows.
 */
package com.galvalio.mytvonline.helper;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.apps.Constants;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = "EndlessScrollListener";
    private int previousTotal = 0;
    private boolean loading = true;
    RecyclerViewPositionHelper mRecyclerViewHelper;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mRecyclerViewHelper.getItemCount();
        firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();

        // Example: with LOAD_MORE at 20 and 40 items, the last one visible calls onLoadMore(2); 35
        // items means a short last page, so nothing is requested.
        if (!loading&&totalItemCount%Constants.LOAD_MORE==0&&(firstVisibleItem + visibleItemCount >= totalItemCount)) {
            loading = true;
            onLoadMore(totalItemCount/Constants.LOAD_MORE);
        }
        else {
            // Because loading starts as true, no request fires until the first nonzero total has
            // been recorded here.
            if (totalItemCount>previousTotal){
                loading = false;
                previousTotal = totalItemCount;
            }
        }
    }

    public abstract void onLoadMore( int current_page);
}
