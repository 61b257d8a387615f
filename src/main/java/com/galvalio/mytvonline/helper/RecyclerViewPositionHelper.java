package com.galvalio.mytvonline.helper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewPositionHelper {
    private final RecyclerView.LayoutManager layoutManager;

    private RecyclerViewPositionHelper(RecyclerView recyclerView) {
        layoutManager = recyclerView.getLayoutManager();
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        return new RecyclerViewPositionHelper(recyclerView);
    }

    public int getItemCount() {
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    // adapter position of the first child that shows at least partly, or RecyclerView.NO_POSITION
    public int findFirstVisibleItemPosition() {
        int first = RecyclerView.NO_POSITION;
        if (layoutManager == null)
            return first;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            if (child == null || layoutManager.getDecoratedRight(child) <= 0 || layoutManager.getDecoratedBottom(child) <= 0
                    || layoutManager.getDecoratedLeft(child) >= layoutManager.getWidth() || layoutManager.getDecoratedTop(child) >= layoutManager.getHeight())
                continue;
            int position = layoutManager.getPosition(child);
            if (first == RecyclerView.NO_POSITION || position < first)
                first = position;
        }
        return first;
    }
}
