/*
 * Lays out a vertical list by adding one child view per adapter row, with no recycling or
 * scrolling of its own. setAdapter moves the observer from the old adapter to the new one, and
 * both observer callbacks and setAdapter rebuild every row through fillRows.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical LinearLayout that shows every row of its adapter, for short lists inside a
 * scrolling parent. Rows are rebuilt when the adapter's data changes.
 */
public class ExtendLinearListView extends LinearLayout {

    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public ExtendLinearListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExtendLinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering first keeps a replaced adapter from rebuilding this view when its data
            // changes.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRows();
    }

    public final ListAdapter getAdapter() {
        return adapter;
    }

    private void fillRows() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0, n = adapter.getCount(); i < n; i++) {
            // Passes null as the convert view, so the adapter builds a fresh view for each row on
            // every rebuild.
            addView(adapter.getView(i, null, this));
        }
    }
}
