// Stand-in for the HListView library (not served by any registry we reach): a horizontal list that lays out one view per
// adapter item in a scrolling row. The list keeps the focus; left/right move the selection, centre/enter or a tap clicks.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AdapterView<ListAdapter> {

    private final LinearLayout row;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.horizontalScrollViewStyle);
    }

    public HListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFocusable(true);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        selectedPosition = adapter != null && adapter.getCount() > 0 ? 0 : INVALID_POSITION;
        fill();
    }

    public void setSelection(int position) {
        int count = adapter == null ? 0 : adapter.getCount();
        int pos = count == 0 ? INVALID_POSITION : Math.max(0, Math.min(position, count - 1));
        if (pos == selectedPosition) {
            return;
        }
        selectedPosition = pos;
        markSelected();
        if (onItemSelectedListener != null) {
            if (pos == INVALID_POSITION) {
                onItemSelectedListener.onNothingSelected(this);
            } else {
                onItemSelectedListener.onItemSelected(this, row.getChildAt(pos), pos, adapter.getItemId(pos));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int count = adapter == null ? 0 : adapter.getCount();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (down && selectedPosition > 0) {
                    setSelection(selectedPosition - 1);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (down && selectedPosition < count - 1) {
                    setSelection(selectedPosition + 1);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (selectedPosition >= 0 && selectedPosition < count) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        performItemClick(selectedPosition);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    // Rebuilds the row from the adapter, handing each item its current view to reuse.
    private void fill() {
        int count = adapter == null ? 0 : adapter.getCount();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, i < row.getChildCount() ? row.getChildAt(i) : null, row);
            final int position = i;
            view.setOnClickListener(v -> performItemClick(position));
            views.add(view);
        }
        row.removeAllViews();
        for (View view : views) {
            row.addView(view);
        }
        if (selectedPosition >= count) {
            selectedPosition = count - 1;
        }
        markSelected();
    }

    private void markSelected() {
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(i == selectedPosition);
        }
        // after layout, scroll the selected item into view
        post(() -> {
            View child = row.getChildAt(selectedPosition);
            if (child == null) {
                return;
            }
            if (child.getLeft() < getScrollX()) {
                smoothScrollTo(child.getLeft(), 0);
            } else if (child.getRight() > getScrollX() + getWidth()) {
                smoothScrollTo(child.getRight() - getWidth(), 0);
            }
        });
    }

    private void performItemClick(int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, row.getChildAt(position), position, adapter.getItemId(position));
        }
    }
}
