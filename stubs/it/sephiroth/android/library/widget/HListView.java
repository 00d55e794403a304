/*
 * Stand-in for the HListView library (it.sephiroth.android.library.widget), which no registry
 * serves. A horizontal list: a scroll view holding one row with a child per adapter item.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends HorizontalScrollView {
    private final LinearLayout row;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the adapter's items and follows its changes. */
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    /** Kept for the library's API: this list draws no dividers. */
    public void setHeaderDividersEnabled(boolean enabled) {
    }

    /** Kept for the library's API: this list draws no dividers. */
    public void setFooterDividersEnabled(boolean enabled) {
    }

    /** Rebuilds the row: one child per adapter item, in order. */
    private void fillRow() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item view is built at once with no view to reuse, unlike the library's list,
            // which makes only the visible rows and recycles them.
            row.addView(adapter.getView(i, null, row));
        }
    }
}
