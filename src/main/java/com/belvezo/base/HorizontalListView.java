/*
 * Shows a ListAdapter's items in one row that scrolls sideways. setAdapter moves the observer to
 * the new adapter and builds the row, and each data change or invalidation builds it again. Every
 * build asks the adapter for every view anew.
 */
package com.belvezo.base;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that shows its adapter's views side by side in one row and scrolls sideways. The row is
 * rebuilt whenever the adapter's data changes.
 */
public class HorizontalListView extends HorizontalScrollView {

    /**
     * Wrap-content width, so the row grows past the screen and this scroll view can scroll it.
     */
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

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistered first, so changes of an old adapter no longer rebuild this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    private void fillRow() {
        // Rows are removed before the adapter check, so a null adapter leaves the row empty.
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is null, so no view is reused: every item is created again on each
            // change.
            row.addView(adapter.getView(i, null, row));
        }
    }
}
